// Small working replacement of EasyAndroid's EasyPermissions: asks for runtime permissions and calls back whether all are granted.
@file:Suppress("DEPRECATION") // android.app.Fragment: the headless fragment works with any Activity

package com.haoge.easyandroid.easy

import android.app.Activity
import android.app.Fragment
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class EasyPermissions private constructor(private val permissions: Array<out String>) {
    private var callback: ((Boolean) -> Unit)? = null

    fun callback(callback: (Boolean) -> Unit): EasyPermissions {
        this.callback = callback
        return this
    }

    /** Calls back at once when all are held; else asks through a headless fragment and calls back with the answer. */
    fun request(activity: Activity) {
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            callback?.invoke(true)
            return
        }
        val fragment = PermissionFragment()
        fragment.permissions = permissions
        fragment.callback = callback
        activity.fragmentManager.beginTransaction().add(fragment, PermissionFragment::class.java.name).commitAllowingStateLoss()
    }

    class PermissionFragment : Fragment() {
        internal var permissions: Array<out String> = emptyArray()
        internal var callback: ((Boolean) -> Unit)? = null

        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            super.onCreate(savedInstanceState)
            if (callback == null) finish() else requestPermissions(permissions.copyOf(), REQUEST_CODE)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            if (requestCode != REQUEST_CODE) return
            val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            callback?.invoke(granted)
            finish()
        }

        private fun finish() {
            fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
        }
    }

    companion object {
        private const val REQUEST_CODE = 0x3E7

        fun create(vararg permissions: String) = EasyPermissions(permissions)
    }
}
