// Small working replacement of EasyAndroid's MVPPresenter: holds its view from construction until detach().
package com.haoge.easyandroid.mvp

import android.app.Activity

open class MVPPresenter<T : MVPView>(view: T) {
    private var attachedView: T? = view

    fun attach(view: T) {
        attachedView = view
    }

    /** Drops the view (the host calls it when it is destroyed), then runs [onDetach]. */
    fun detach() {
        attachedView = null
        onDetach()
    }

    open fun onDetach() {}

    fun getView(): T = attachedView ?: throw IllegalStateException("The view is detached")

    fun isViewAttached() = attachedView != null

    fun getActivity(): Activity = getView().getHostActivity()
}
