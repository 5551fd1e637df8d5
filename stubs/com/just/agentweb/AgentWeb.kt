// Stand-in for the AgentWeb library (package com.just.agentweb), which no registry here serves.
// It holds only what WebPageDialog calls: a plain android.webkit.WebView put into the given parent,
// a horizontal progress bar while a page loads when useDefaultIndicator() was called, and go(url)
// loading the url into that WebView. The security type and the WebViewClient helper switch are
// accepted and change nothing here.
package com.just.agentweb

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar

class AgentWeb private constructor(val webView: WebView) {

    enum class SecurityType { STRICT_CHECK }

    class Builder internal constructor(private val activity: Activity) {
        private lateinit var parent: ViewGroup
        private lateinit var layoutParams: ViewGroup.LayoutParams
        private var indicator = false

        fun setAgentWebParent(parent: ViewGroup, layoutParams: ViewGroup.LayoutParams) = apply {
            this.parent = parent
            this.layoutParams = layoutParams
        }

        fun useDefaultIndicator() = apply { indicator = true }

        fun closeWebViewClientHelper() = this

        fun setSecurityType(type: SecurityType) = this

        fun createAgentWeb(): AgentWeb {
            val webView = WebView(activity)
            parent.addView(webView, layoutParams)
            if (indicator) {
                val progressBar = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal)
                parent.addView(progressBar, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
                webView.webChromeClient = object : WebChromeClient() {
                    override fun onProgressChanged(view: WebView, newProgress: Int) {
                        progressBar.progress = newProgress
                        progressBar.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
                    }
                }
            }
            return AgentWeb(webView)
        }
    }

    fun ready() = this

    fun go(url: String) = apply { webView.loadUrl(url) }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = Builder(activity)
    }
}
