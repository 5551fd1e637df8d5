package module.base

/**
 * Dialog 按钮的点击监听
 */
interface ActionListener {
    /**
     * Called on an OK button tap, after the dialog has been dismissed if it was showing.
     */
    fun onAction()
}
