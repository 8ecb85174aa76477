// Small working replacement of EasyAndroid's EasyToast: one short toast at a time, shown on the main thread.
package com.haoge.easyandroid.easy

import android.widget.Toast
import com.haoge.easyandroid.EasyAndroid
import com.haoge.easyandroid.runOnMain

class EasyToast private constructor() {
    private var toast: Toast? = null

    /** Shows [message] (formatted with [args] when there are any); a null or empty message is ignored. */
    fun show(message: String?, vararg args: Any) {
        if (message.isNullOrEmpty()) return
        val text = if (args.isEmpty()) message else String.format(message, *args)
        runOnMain {
            toast?.cancel()
            toast = Toast.makeText(EasyAndroid.getApplicationContext(), text, Toast.LENGTH_SHORT).apply { show() }
        }
    }

    fun show(resId: Int) = show(EasyAndroid.getApplicationContext().getString(resId))

    companion object {
        val DEFAULT: EasyToast by lazy { EasyToast() }
    }
}
