// Small working replacement of EasyAndroid's EasyLog: formatted lines to android.util.Log while enabled.
package com.haoge.easyandroid.easy

import android.util.Log

class EasyLog private constructor() {
    var enable = true

    fun d(message: String, vararg args: Any) = print(Log.DEBUG, format(message, args))
    fun i(message: String, vararg args: Any) = print(Log.INFO, format(message, args))
    fun e(message: String, vararg args: Any) = print(Log.ERROR, format(message, args))
    fun d(any: Any?) = print(Log.DEBUG, any.toString())
    fun e(any: Any?) = print(Log.ERROR, any.toString())

    private fun format(message: String, args: Array<out Any>) = if (args.isEmpty()) message else String.format(message, *args)

    private fun print(priority: Int, message: String) {
        if (enable) Log.println(priority, "EasyLog", message)
    }

    companion object {
        val DEFAULT: EasyLog by lazy { EasyLog() }
    }
}
