package com.dalvoza.ruihome.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Registered for connectivity broadcasts: tells its listener each time the network changes. */
class NetConnectChangedReceiver : BroadcastReceiver() {
    private var listener: (() -> Unit)? = null

    fun setListener(listener: () -> Unit) {
        this.listener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Runs for every broadcast this receiver gets, whatever the intent holds; with no listener
        // set it does nothing.
        listener?.invoke()
    }
}
