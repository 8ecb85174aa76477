/*
 * Persists one non-null name string through PreferenceSupport, stored under the name CallName.
 */
package com.dalvoza.ruihome.bean

import com.haoge.easyandroid.easy.PreferenceRename
import com.haoge.easyandroid.easy.PreferenceSupport

@PreferenceRename("CallName")
data class CallName(
    var callName:String = "",
):PreferenceSupport()
