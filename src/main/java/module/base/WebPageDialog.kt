/*
 * Shows a web page inside a dialog with a title bar, optional back and close buttons, and a
 * container that AgentWeb fills. Both constructors call initViews, which binds the four views
 * once; showWebPageWithControls then reads those views directly, so it depends on that binding
 * having happened.
 */
package module.base

import android.app.Activity
import android.app.Dialog
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bytedance.ttgame.core.R
import com.just.agentweb.AgentWeb

class WebPageDialog : Dialog {

    private lateinit var tvTitle: TextView
    private lateinit var btnBack: ImageView
    private lateinit var btnClose: ImageView
    private lateinit var webViewContainer: FrameLayout

    private val activity: Activity

    constructor(activity: Activity) : super(activity) {
        this.activity = activity
        initViews()
    }

    constructor(activity: Activity, themeResId: Int) : super(activity, themeResId) {
        this.activity = activity
        initViews()
    }

    private fun initViews() {
        // The four lateinit views are assigned only when inflation returns a view.
        val rootView = LayoutInflater.from(activity).inflate(R.layout.gsdk_base_webview_dialog, null)
        if (rootView != null) {
            tvTitle = rootView.findViewById(R.id.tv_title)
            btnBack = rootView.findViewById(R.id.img_back)
            btnClose = rootView.findViewById(R.id.img_close)
            webViewContainer = rootView.findViewById(R.id.fl_webview)
            setContentView(rootView)
        }
    }

    fun showWebPage(title: String, url: String) {
        // Shows both buttons.
        showWebPageWithControls(title, url, showBack = true, showClose = true)
    }

    fun showWebPageWithControls(
        title: String,
        url: String,
        showBack: Boolean,
        showClose: Boolean
    ) {
        tvTitle.text = title

        // GONE removes the button from the layout instead of leaving an empty gap.
        btnBack.visibility = if (showBack) View.VISIBLE else View.GONE
        btnClose.visibility = if (showClose) View.VISIBLE else View.GONE

        applyTitleStyle(tvTitle)

        // Each call replaces the listeners set by the previous call, so repeat calls do not stack
        // handlers.
        btnBack.setOnClickListener {
            if (isShowing) {
                dismiss() // 点击返回按钮关闭窗口
            }
        }

        // 设置关闭按钮点击事件，点击关闭按钮关闭窗口
        btnClose.setOnClickListener {
            if (isShowing) {
                dismiss() // 点击关闭按钮关闭窗口
            }
        }

        // 使用 AgentWeb 加载网页内容
        // A web view left by an earlier call is removed first, so views do not pile up.
        webViewContainer.removeAllViews()
        // Each call builds a new AgentWeb instance that is not stored, and it starts loading the
        // URL immediately.
        AgentWeb.with(activity)
            .setAgentWebParent(webViewContainer, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)) // 嵌入到容器中
            .useDefaultIndicator() // 启用加载进度条
            .closeWebViewClientHelper()
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .createAgentWeb() // 创建 AgentWeb 实例
            .ready() // 准备加载
            .go(url) // 加载指定的 URL

        // 显示对话框
        if (!isShowing && !activity.isFinishing) {
            // runOnUiThread runs the block right away when already on the UI thread and posts it
            // otherwise.
            activity.runOnUiThread {
                show() // 显示对话框
            }
        }

        // After this, the back key and taps outside the dialog do not close it, so only the
        // buttons above dismiss it.
        setCancelable(false) // 禁止取消对话框
    }

    // 标题文字加粗：描边宽度 1，填充并描边
    private fun applyTitleStyle(view: TextView) {
        // This changes the TextView's own paint, so the thicker strokes stay on later redraws.
        view.paint.apply {
            strokeWidth = 1f
            style = Paint.Style.FILL_AND_STROKE
        }
    }

}
