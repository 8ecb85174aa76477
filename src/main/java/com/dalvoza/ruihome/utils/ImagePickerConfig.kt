package com.dalvoza.ruihome.utils

import com.lzy.imagepicker.ImagePicker

/** The image picker's settings for the app's photo pickers. */
object ImagePickerConfig {
    /** One photo per pick, cropped. */
    fun initImagePicker() {
        // ImagePicker is a shared singleton, so these settings last for every later pick until
        // changed.
        ImagePicker.getInstance().apply {
            isMultiMode = false
            selectLimit = AppConfig.selectLimit
            isCrop = true
        }
    }

    /** Photos are taken as picked, without cropping. */
    fun disableCropAndGif() {
        // Only cropping is turned off; single mode and the limit remain. Cropping stays off until
        // initImagePicker runs again.
        ImagePicker.getInstance().isCrop = false
    }
}
