/*
 * Body holding one nullable face field that defaults to null.
 */
package com.dalvoza.ruihome.bean

data class UploadImage(var face: String? = null)
