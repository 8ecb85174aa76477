/*
 * Body holding one nullable image field that defaults to null.
 */
package com.dalvoza.ruihome.bean

data class UploadPhoto(var image: String? = null)
