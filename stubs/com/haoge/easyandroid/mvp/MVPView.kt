// Small working replacement of EasyAndroid's MVPView: what a presenter asks of its view.
package com.haoge.easyandroid.mvp

import android.app.Activity

interface MVPView {
    fun getHostActivity(): Activity
    fun showLoadingDialog()
    fun hideLoadingDialog()
    fun toastMessage(message: String?)
}
