// Small working replacement of Anko's sdk25 coroutine listeners: the same as the sdk27 ones.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.anko.sdk27.coroutines.onClick as onClick27

/**
 * This takes no coroutine context argument, unlike Anko's onClick, which has one.
 */
fun View.onClick(handler: suspend CoroutineScope.(v: View?) -> Unit) = onClick27(handler)
