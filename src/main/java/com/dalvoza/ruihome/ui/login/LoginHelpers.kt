// The top-level helpers of the login screens: password rule, RSA with the app's public key, long toasts, no text selection.
package com.dalvoza.ruihome.ui.login

import android.os.CountDownTimer
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.Toast
import cn.hutool.crypto.asymmetric.RSA
import com.dalvoza.ruihome.utils.AppConfig
import java.util.regex.Pattern

/** 8 to 20 letters and digits, with at least one of each. */
val passwordPattern: Pattern = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,20}$")

/** Encrypts passwords with the public key of the setting rsa_public_key; the server holds the private key. */
val rsa: RSA by lazy { RSA(null, AppConfig.rsaPublicKey) }

/** Keeps [toast] on screen for [duration] ms (longer than Toast.LENGTH_LONG) by showing it again each second. */
fun showToastForDuration(toast: Toast, duration: Long) {
    // CountDownTimer ticks once at start and then about every 1000 ms, so 5000 ms shows the toast
    // about five times before onFinish cancels it.
    object : CountDownTimer(duration, 1000) {
        override fun onTick(millisUntilFinished: Long) = toast.show()
        override fun onFinish() = toast.cancel()
    }.start()
}

/** Keeps a password field from being selected, copied or pasted. */
fun disableTextSelection(editText: EditText) {
    // Without a long press, no selection handles appear.
    editText.isLongClickable = false
    editText.customSelectionActionModeCallback = object : ActionMode.Callback {
        // Returning false keeps the selection action mode, with copy and paste, from starting.
        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?) = false
        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?) = false
        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?) = false
        override fun onDestroyActionMode(mode: ActionMode?) {}
    }
}
