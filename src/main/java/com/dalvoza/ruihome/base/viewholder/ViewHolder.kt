/*
 * Wraps one root view and caches child views by id in a SparseArray, so each id is searched for
 * once; instances come only from create because the constructor is private.
 */
package com.dalvoza.ruihome.base.viewholder

import android.util.SparseArray
import android.view.View

class ViewHolder private constructor(private val view: View) {
    private val viewCache = SparseArray<View>()

    // 先从缓存中取控件，没有再查找并缓存
    fun <T : View> getView(id: Int): T = (viewCache[id]?.run {
        this
    } ?: view.findViewById<T>(id).apply {
        viewCache.put(id, this)
    }) as T

    companion object {
        fun create(view: View) = ViewHolder(view)
    }
}
