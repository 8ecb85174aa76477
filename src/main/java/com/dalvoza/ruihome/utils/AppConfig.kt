package com.dalvoza.ruihome.utils

import com.dalvoza.ruihome.R
import com.haoge.easyandroid.EasyAndroid

/**
 * App settings: the server URLs come from res/values/settings.xml, the rest are the request codes
 * and picker options the screens share.
 */
object AppConfig {
    val appId = "ruihome"
    /**
     * Each read goes through EasyAndroid's application context, so the resource is looked up again
     * every time.
     */
    val apiBaseUrl: String get() = setting(R.string.api_base_url)
    val baseUrl: String get() = setting(R.string.base_url)
    val uclinkUrl: String get() = setting(R.string.uclink_url)
    val easygoUrl: String get() = setting(R.string.easygo_url)
    val rsaPublicKey: String get() = setting(R.string.rsa_public_key)

    // a device can be opened when its canOpen equals this; the image picker takes this many per pick
    val selectLimit = 1
    /**
     * These codes must stay distinct so each result can be matched to the request that asked for
     * it.
     */
    val permissionRequestCode = 100
    val cameraRequestCode = 101
    val albumRequestCode = 102
    val cropRequestCode = 103
    /**
     * The order is camera first, then album.
     */
    val avatarOptions = listOf("拍照", "从相册选择")

    // the test configuration (names marked "(测试)") is off in this build
    fun isEnabled() = false

    private fun setting(id: Int) = EasyAndroid.getApplicationContext().getString(id)
}
