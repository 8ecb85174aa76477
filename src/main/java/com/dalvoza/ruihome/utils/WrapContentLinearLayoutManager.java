/*
 * A LinearLayoutManager whose layout pass swallows IndexOutOfBoundsException, logging it instead
 * of crashing.
 */
package com.dalvoza.ruihome.utils;

import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("probe", "meet a IOOBE in RecyclerView");
        }
    }

    protected WrapContentLinearLayoutManager() {
        // No context is passed. This one-argument constructor gives the default vertical,
        // non-reversed layout.
        super(null);
    }
}
