package com.dalvoza.ruihome.base

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.dalvoza.ruihome.R
import com.dalvoza.ruihome.utils.CallManager
import com.gyf.immersionbar.ImmersionBar
import com.haoge.easyandroid.easy.EasyToast
import com.haoge.easyandroid.mvp.MVPPresenter
import com.haoge.easyandroid.mvp.MVPView

/**
 * Base of the app's screens: sets the layout, the status bar and the presenters' lifetime, and
 * gives the MVP view's loading dialog and messages.
 */
abstract class BaseMvpActivity : AppCompatActivity(), MVPView {
    private val viewCache = HashMap<Int, View>()
    private var loadingDialog: Dialog? = null

    abstract fun getLayoutId(): Int

    abstract fun initData(savedInstanceState: Bundle?)

    /** The presenters of this screen, detached when it is destroyed. */
    open fun getModules(): Array<out MVPPresenter<*>> = emptyArray()

    /** Whether the screen draws under a light status bar with dark icons. */
    override fun isImmersive(): Boolean = true

    /** Whether the content reaches under a transparent status bar. */
    open fun isStatusBarTransparent(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A layout id of 0 skips setContentView, leaving the content to the subclass.
        if (getLayoutId() != 0) setContentView(getLayoutId())
        if (isImmersive()) {
            val bar = ImmersionBar.with(this).statusBarDarkFont(true)
            // A transparent bar lets the content reach under it. Otherwise the bar is white and
            // fitsSystemWindows keeps the content below it.
            if (isStatusBarTransparent()) bar.transparentStatusBar() else bar.statusBarColor(android.R.color.white).fitsSystemWindows(true)
            bar.init()
        }
        // Runs after the layout and the status bar are set, so the views already exist here.
        initData(savedInstanceState)
    }

    override fun onDestroy() {
        // The dialog is dismissed, and the presenters detached, before super.onDestroy().
        hideLoadingDialog()
        getModules().forEach { it.detach() }
        super.onDestroy()
    }

    /** The view with this id, looked up once; null when the layout has none. */
    open fun getCachedView(id: Int): View? =
        viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }

    override fun getHostActivity(): Activity = this

    override fun showLoadingDialog() {
        // No dialog while the screen is finishing, and never a second one over a showing one.
        if (isFinishing || loadingDialog?.isShowing == true) return
        loadingDialog = Dialog(this, R.style.transparentFrameWindowStyle).apply {
            setContentView(ProgressBar(context))
            // The user cannot cancel it; only hideLoadingDialog or onDestroy closes it.
            setCancelable(false)
            show()
        }
    }

    override fun hideLoadingDialog() {
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
        // Cleared even when it was not showing, so the next showLoadingDialog builds a fresh
        // dialog.
        loadingDialog = null
    }

    override fun toastMessage(message: String?) {
        EasyToast.DEFAULT.show(message)
    }

    fun showLoading() = showLoadingDialog()

    fun hideLoading() = hideLoadingDialog()

    open fun showError(message: String?) {
        hideLoadingDialog()
        toastMessage(message)
    }

    fun loadImage(url: String?, imageView: ImageView) {
        Glide.with(this).load(url).placeholder(R.mipmap.ic_def).error(R.mipmap.ic_def).into(imageView)
    }

    /** Opens the call screen again while a call is going on (CallManager keeps its intent). */
    open fun jumpToPendingCall() {
        val callManager = CallManager.getInstance()
        // Does nothing outside a call or when CallManager holds no intent.
        if (callManager.isInCall) callManager.sourceIntent?.let { startActivity(it) }
    }
}
