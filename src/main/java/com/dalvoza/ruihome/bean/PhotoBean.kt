/*
 * Wraps an optional image-picker ImageItem as one entry of a photo list.
 */
package com.dalvoza.ruihome.bean

import com.lzy.imagepicker.bean.ImageItem

data class PhotoBean (
    //添加图片与其他图片区别
    var isAddPhoto:Boolean = false,
    var imageItem: ImageItem? = null
)
