// Small working replacement of Anko's sdk27 view properties (only textColor).
package org.jetbrains.anko

import android.widget.TextView

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)
