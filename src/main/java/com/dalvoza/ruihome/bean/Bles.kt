/*
 * Persists one nullable string through PreferenceSupport, stored under the name Bles.
 */
package com.dalvoza.ruihome.bean

import com.haoge.easyandroid.easy.PreferenceRename
import com.haoge.easyandroid.easy.PreferenceSupport

@PreferenceRename("Bles")
data class Bles (
    var blelistString: String ?= null
):PreferenceSupport()
