package com.dalvoza.ruihome.base.viewholder;

import android.view.View;

/**
 * Small binding helpers for the views of a dialog's ViewHolder.
 */
public final class DialogViewBinder {
    private DialogViewBinder() {
    }

    /** Sets the click listener of the view with this id; a missing view is skipped. */
    public static void setOnClick(ViewHolder holder, int id, View.OnClickListener listener) {
        View view = holder.getView(id);
        // A missing id is skipped, so one handler can serve layouts that lack this view.
        if (view != null) view.setOnClickListener(listener);
    }
}
