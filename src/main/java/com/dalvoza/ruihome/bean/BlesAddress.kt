/*
 * Persists one nullable address string through PreferenceSupport, stored under the name
 * BlesAddress.
 */
package com.dalvoza.ruihome.bean

import com.haoge.easyandroid.easy.PreferenceRename
import com.haoge.easyandroid.easy.PreferenceSupport

@PreferenceRename("BlesAddress")
data class BlesAddress (
    var bleAddress: String ?= null
):PreferenceSupport()
