// Small working replacement of EasyAndroid's entry point: keeps the application context for the easy.* tools.
package com.haoge.easyandroid

import android.content.Context

object EasyAndroid {
    private var context: Context? = null

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }

    @JvmStatic
    fun getApplicationContext(): Context =
        context ?: throw IllegalStateException("EasyAndroid.init(context) has not been called")
}
