/*
 * A clickable text span that passes taps to an optional listener and draws its text in a fixed
 * color, underlined unless told not to.
 */
package module.base

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class ColorLinkSpan(private var mListener: View.OnClickListener?, private val textColor: Int, private val underlineText: Boolean) : ClickableSpan() {

    /**
     * The two-argument form always underlines the text.
     */
    constructor(mListener: View.OnClickListener?, textColor: Int) : this(mListener, textColor, true)

    override fun onClick(view: View) {
        mListener?.onClick(view)
    }

    override fun updateDrawState(tp: TextPaint) {
        tp.apply {
            color = textColor
            isUnderlineText = underlineText
        }
    }

    /**
     * Once cleared, onClick does nothing, because the listener reference is null.
     */
    fun clearListener() {
        if (mListener != null) {
            mListener = null
        }
    }
}
