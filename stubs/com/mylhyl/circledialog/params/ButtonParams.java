// Small working replacement of CircleDialog's ButtonParams: the look of a dialog button (0 keeps the default).
package com.mylhyl.circledialog.params;

public class ButtonParams {
    public int height;
    public int textColor;
}
