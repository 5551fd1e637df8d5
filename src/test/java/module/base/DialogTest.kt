/*
 * Robolectric tests for LinkDialog and WebPageDialog: each test opens a dialog on a set-up
 * Activity, then reads its views by resource id to check text, spans, visibility and the URL its
 * WebView last loaded. Listeners log their names into calls so both order and count can be
 * asserted, and ShadowDialog tells which dialogs were actually shown.
 */
package module.base

import android.app.Activity
import android.graphics.Paint
import android.text.Spanned
import android.text.TextPaint
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import com.bytedance.ttgame.core.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DialogTest {
    /**
     * JUnit makes a new test instance per method, so each test gets a fresh activity;
     * dialogBranches finishes its own.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val calls = mutableListOf<String>()

    /**
     * Each listener appends its name to calls when fired, so a test sees which actions ran and in
     * what order.
     */
    private fun listener(name: String) = object : ActionListener {
        override fun onAction() { calls.add(name) }
    }

    private fun content(dialog: LinkDialog) = dialog.findViewById<TextView>(R.id.tv_content)

    /**
     * The WebView is taken as the first child of fl_webview; its shadow reports the last URL
     * passed to loadUrl.
     */
    private fun loadedUrl(dialog: WebPageDialog): String? {
        val webView = dialog.findViewById<FrameLayout>(R.id.fl_webview).getChildAt(0) as WebView
        return shadowOf(webView).lastLoadedUrl
    }

    @Test
    fun showMessageShowsTextUntilOk() {
        val dialog = LinkDialog(activity)
        dialog.showMessage("Welcome", listener("ok"))
        assertTrue(dialog.isShowing)
        assertEquals("Welcome", content(dialog).text.toString())

        // Back does not dismiss: only the OK button closes this dialog.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)

        // OK both dismisses and fires the ok listener, exactly once.
        dialog.findViewById<View>(R.id.btn_ok).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("ok"), calls)
    }

    @Test
    fun showLinkMessageLinksSpanToWebPage() {
        val dialog = LinkDialog(activity)
        dialog.showLinkMessage("Read terms now", "terms", "Terms", "https://example.com/terms",
            listener("ok"), listener("span"))
        val text = content(dialog).text as Spanned
        val span = text.getSpans(0, text.length, ColorLinkSpan::class.java).single()
        // "terms" starts at index 5 of "Read terms now", after "Read ", and the exclusive end is 5
        // + 5 = 10.
        assertEquals(5, text.getSpanStart(span))
        assertEquals(10, text.getSpanEnd(span))
        val paint = TextPaint()
        span.updateDrawState(paint)
        // The span paints its text in the hyperlink colour resource.
        assertEquals(activity.getColor(R.color.gsdk_base_color_hyperlink), paint.color)

        // Tapping the span fires the span listener and opens a WebPageDialog with the given title,
        // the close icon hidden and the given URL loaded.
        span.onClick(content(dialog))
        assertEquals(listOf("span"), calls)
        val page = ShadowDialog.getLatestDialog() as WebPageDialog
        assertTrue(page.isShowing)
        assertEquals("Terms", page.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(View.GONE, page.findViewById<View>(R.id.img_close).visibility)
        assertEquals("https://example.com/terms", loadedUrl(page))

        dialog.findViewById<View>(R.id.btn_ok).performClick()
        assertFalse(dialog.isShowing)
        // The span's listener is cleared: a later tap opens nothing.
        span.onClick(content(dialog))
        assertEquals(listOf("span", "ok"), calls)
        // The same latest dialog proves the later tap created no second page.
        assertSame(page, ShadowDialog.getLatestDialog())
    }

    @Test
    fun showWebPageLoadsUrlWithControls() {
        val dialog = WebPageDialog(activity)
        dialog.showWebPage("Help", "https://example.com/help")
        assertTrue(dialog.isShowing)
        val title = dialog.findViewById<TextView>(R.id.tv_title)
        assertEquals("Help", title.text.toString())
        // The title paint is switched from the default FILL style to FILL_AND_STROKE.
        assertEquals(Paint.Style.FILL_AND_STROKE, title.paint.style)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.img_back).visibility)
        assertEquals("https://example.com/help", loadedUrl(dialog))

        // The close icon dismisses the page.
        dialog.findViewById<View>(R.id.img_close).performClick()
        assertFalse(dialog.isShowing)

        val noBack = WebPageDialog(activity)
        // With the third argument false the back icon is hidden, while showWebPage leaves it
        // visible.
        noBack.showWebPageWithControls("Help", "https://example.com/help", false, true)
        assertEquals(View.GONE, noBack.findViewById<View>(R.id.img_back).visibility)
    }

    @Test
    fun dialogBranches() {
        // Content without spanContent shows unlinked.
        val plain = LinkDialog(activity)
        plain.showLinkMessage("No link here", "terms", "Terms", "https://example.com/terms",
            listener("ok"), listener("span"))
        val text = content(plain).text as Spanned
        assertEquals("No link here", text.toString())
        // The text is still Spanned but carries no ColorLinkSpan.
        assertEquals(0, text.getSpans(0, text.length, ColorLinkSpan::class.java).size)

        // Shown once while showing; the new text still replaces the old.
        plain.showMessage("Again", listener("again"))
        // Identity is compared, so only this dialog's show records are counted.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it === plain })
        assertEquals("Again", content(plain).text.toString())

        // Not shown for a finishing activity.
        activity.finish()
        val late = LinkDialog(activity)
        late.showMessage("Late", listener("late"))
        // A finishing activity leaves the dialog unshown and unrecorded by the shadow.
        assertFalse(late.isShowing)
        assertNull(ShadowDialog.getShownDialogs().find { it === late })
    }
}
