// Small working replacement of CircleDialog's ConfigButton: a hook that sets a button's ButtonParams.
package com.mylhyl.circledialog.callback;

import com.mylhyl.circledialog.params.ButtonParams;

public interface ConfigButton {
    void onConfig(ButtonParams params);
}
