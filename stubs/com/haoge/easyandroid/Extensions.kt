// Small working replacement of EasyAndroid's dialog extensions: show/dismiss on the main thread, only while the host lives.
package com.haoge.easyandroid

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper

fun Dialog?.safeShow() {
    val dialog = this ?: return
    runOnMain { if (dialog.context.hostAlive(true)) dialog.show() }
}

fun Dialog?.safeDismiss() {
    val dialog = this ?: return
    runOnMain { if (dialog.isShowing && dialog.context.hostAlive(false)) dialog.dismiss() }
}

private fun Context.hostAlive(notFinishing: Boolean): Boolean = when (this) {
    is Activity -> !isDestroyed && !(notFinishing && isFinishing)
    is ContextWrapper -> baseContext?.hostAlive(notFinishing) ?: true
    else -> true
}

internal fun runOnMain(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
}
