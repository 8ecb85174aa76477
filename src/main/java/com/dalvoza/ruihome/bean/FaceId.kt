/*
 * Keeps a single face id string through PreferenceSupport, under the name FaceId.
 */
package com.dalvoza.ruihome.bean

import com.haoge.easyandroid.easy.PreferenceRename
import com.haoge.easyandroid.easy.PreferenceSupport

@PreferenceRename("FaceId")
data class FaceId (var faceId : String = "") : PreferenceSupport()
