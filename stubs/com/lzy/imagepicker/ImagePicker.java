// Small working replacement of lzy ImagePicker's ImagePicker: the picking options that ImageGridActivity follows.
package com.lzy.imagepicker;

public class ImagePicker {
    private static final ImagePicker INSTANCE = new ImagePicker();
    private boolean multiMode = true;
    private int selectLimit = 9;
    private boolean crop = true;

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    /** When set, a single picked or taken image is cut to the centred square. */
    public boolean isCrop() {
        return crop;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }
}
