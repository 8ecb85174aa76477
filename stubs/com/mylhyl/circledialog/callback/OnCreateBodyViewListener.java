// Small working replacement of CircleDialog's OnCreateBodyViewListener: hears the inflated body view.
package com.mylhyl.circledialog.callback;

import android.view.View;

public interface OnCreateBodyViewListener {
    void onCreateBodyView(View view);
}
