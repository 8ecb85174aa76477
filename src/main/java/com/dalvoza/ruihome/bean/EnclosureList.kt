/*
 * Keeps the enclosure list as one string through PreferenceSupport, under the name enclosureList.
 */
package com.dalvoza.ruihome.bean

import com.haoge.easyandroid.easy.PreferenceRename
import com.haoge.easyandroid.easy.PreferenceSupport

@PreferenceRename("enclosureList")
data class EnclosureList (var enclosureListString: String? = null) : PreferenceSupport()
