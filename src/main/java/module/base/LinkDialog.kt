/*
 * A modal dialog built from one inflated layout that shows a message and a single OK button.
 * showMessage shows plain text. showLinkMessage turns part of the text into a colored link, and
 * tapping the link opens a web page dialog. Either call sets the text, binds the OK button to
 * dismiss and then run the caller's listener, and then shows the dialog on the activity's UI
 * thread. Overriding dismiss clears the link span's listener.
 */
package module.base

import android.app.Activity
import android.app.Dialog
import android.text.Spannable
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.bytedance.ttgame.core.R

class LinkDialog : Dialog {
    private lateinit var tvContent: TextView
    private lateinit var btnOk: Button
    private val activity: Activity
    /**
     * Holds only the span from the latest showLinkMessage call, so that dismiss can clear its
     * listener.
     */
    private var linkSpan: ColorLinkSpan? = null

    constructor(activity: Activity) : super(activity) {
        this.activity = activity
        initViews()
    }

    constructor(activity: Activity, themeResId:Int) : super(activity, themeResId) {
        this.activity = activity
        initViews()
    }

    private fun initViews() {
        // The layout is inflated with no parent, and the inflated view becomes the dialog's
        // content view.
        val rootView: View? = LayoutInflater.from(activity).inflate(R.layout.gsdk_base_dialog, null)
        rootView?.apply {
            tvContent = findViewById(R.id.tv_content)
            btnOk = findViewById(R.id.btn_ok)

            setContentView(this)
        }
    }

    fun showMessage(content: String?, listener: ActionListener) {
        tvContent.text = content
        btnOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The dialog is dismissed before the callback runs, and the isShowing check avoids
                // a second dismiss.
                if (isShowing) {
                    dismiss()
                }
                listener.onAction()
            }
        })
        // The dialog is shown only if it is not already visible and the activity is not finishing.
        // The show call is posted to the UI thread, so it may be requested from any thread.
        if (!isShowing && !activity.isFinishing) {
            activity.runOnUiThread(object : Runnable {
                override fun run() {
                    show()
                }
            })
        }
        // The back key and outside taps cannot close the dialog, so only the OK button does.
        setCancelable(false)
    }

    fun showLinkMessage(content: String, spanContent: String, spanTitle: String, spanUrl: String, clickListener: ActionListener, spanClickListener: ActionListener) {
        val spannable: Spannable = Spannable.Factory.getInstance().newSpannable(content)
        try {
            // 若 content 中找不到 spanContent，setSpan 会抛出异常，此时不设置链接
            linkSpan = ColorLinkSpan(object : View.OnClickListener {
                // The span listener is told first, and then a web page dialog opens with the given
                // title and URL.
                override fun onClick(view: View?) {
                    spanClickListener.onAction()
                    WebPageDialog(activity).showWebPageWithControls(
                        spanTitle,
                        spanUrl,
                        true,
                        false
                    )
                }
            }, activity.resources.getColor(R.color.gsdk_base_color_hyperlink))
            // Only the first occurrence gets the link. For content "Read the terms" and
            // spanContent "terms", the span covers [9, 14).
            spannable.setSpan(
                linkSpan,
                content.indexOf(spanContent),
                content.indexOf(spanContent) + spanContent.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        } catch (ignored: Exception) {
        }
        // A transparent highlight hides the background that LinkMovementMethod draws while a link
        // is pressed.
        tvContent.highlightColor = activity.resources.getColor(android.R.color.transparent)
        tvContent.text = spannable
        // Without this movement method, taps never reach the ClickableSpan's onClick.
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        btnOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (isShowing) {
                    dismiss()
                }
                clickListener.onAction()
            }
        })
        if (!isShowing && !activity.isFinishing) {
            activity.runOnUiThread(object : Runnable {
                override fun run() {
                    show()
                }
            })
        }
        setCancelable(false)
    }

    override fun dismiss() {
        super.dismiss()
        linkSpan?.clearListener()
    }
}
