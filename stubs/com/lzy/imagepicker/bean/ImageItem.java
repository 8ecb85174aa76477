// Small working replacement of lzy ImagePicker's ImageItem: one picked image file.
package com.lzy.imagepicker.bean;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.Serializable;

public class ImageItem implements Serializable {
    public String name;
    public String path;
    public long size;
    public int width;
    public int height;
    public String mimeType;
    public long addTime;

    /** Reads the name, size, time and, from the image's header, its size in pixels and type. */
    public static ImageItem of(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        ImageItem item = new ImageItem();
        item.name = file.getName();
        item.path = file.getAbsolutePath();
        item.size = file.length();
        item.width = bounds.outWidth;
        item.height = bounds.outHeight;
        item.mimeType = bounds.outMimeType;
        item.addTime = file.lastModified();
        return item;
    }
}
