// Stand-in for the vendor push library's PushUtil (a push service is not rebuilt): hands out a token kept on this device.
package com.ruixun.pushlib

import android.app.Application
import android.content.Context
import java.util.UUID

object PushUtil {
    private const val PREFS = "push_stand_in"

    @JvmStatic
    fun initPush(application: Application, debug: Boolean) {
    }

    /** Calls back at once with this device's token, made on first use. */
    @JvmStatic
    fun setPushToken(context: Context, sipNo: String?, callback: (String) -> Unit) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val token = prefs.getString("token", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("token", it).apply() }
        callback(token)
    }

    @JvmStatic
    fun deletePushToken(context: Context?, token: String?) {
        context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.edit()?.remove("token")?.apply()
    }

    @JvmStatic
    fun getPlatform(): String? = "android"
}
