// Small working replacement of Anko's sdk27 coroutine listeners: each event runs its handler in a coroutine on the main thread.
package org.jetbrains.anko.sdk27.coroutines

import android.view.View
import android.widget.CompoundButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun View.onClick(handler: suspend CoroutineScope.(v: View?) -> Unit) {
    // The handler starts inside the event itself (Main.immediate), where Anko launches it on
    // Dispatchers.Main.
    setOnClickListener { v -> CoroutineScope(Dispatchers.Main.immediate).launch { handler(v) } }
}

fun CompoundButton.onCheckedChange(handler: suspend CoroutineScope.(buttonView: CompoundButton?, isChecked: Boolean) -> Unit) {
    setOnCheckedChangeListener { buttonView, isChecked ->
        CoroutineScope(Dispatchers.Main.immediate).launch { handler(buttonView, isChecked) }
    }
}

fun View.onFocusChange(handler: suspend CoroutineScope.(v: View, hasFocus: Boolean) -> Unit) {
    setOnFocusChangeListener { v, hasFocus -> CoroutineScope(Dispatchers.Main.immediate).launch { handler(v, hasFocus) } }
}
