package com.dalvoza.ruihome.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that reports only the changed text: override onAfterTextChanged or onTextChange
 * (both are called after each change).
 */
public abstract class SimpleTextWatcher implements TextWatcher {
    /**
     * The unused callbacks are empty so subclasses override only the hooks they need.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // onAfterTextChanged runs first, then onTextChange, and both receive the same Editable.
        onAfterTextChanged(s);
        onTextChange(s);
    }

    public void onAfterTextChanged(Editable s) {
    }

    public void onTextChange(Editable s) {
    }
}
