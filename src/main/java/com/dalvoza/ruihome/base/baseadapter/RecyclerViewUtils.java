/*
 * Every public method goes through init, which gives the RecyclerView a fresh
 * WrapContentLinearLayoutManager in the chosen orientation and sets the adapter. The public
 * methods then add a decoration or an item animator on top. Each call sets a new layout manager,
 * so calling again on the same view replaces the old one, while decorations pile up.
 */
package com.dalvoza.ruihome.base.baseadapter;

import android.content.Context;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvoza.ruihome.utils.WrapContentLinearLayoutManager;

/**
 * Sets a RecyclerView up as a vertical or horizontal list for an adapter; a null view does nothing.
 */
public final class RecyclerViewUtils {
    private RecyclerViewUtils() {
    }

    /**
     * Returns before touching anything when the view is null. The public methods check for null
     * again after calling this, because it gives no sign that it returned early.
     */
    private static void init(RecyclerView recyclerView, RecyclerView.Adapter<?> adapter, int orientation) {
        if (recyclerView == null) return;
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager() {
        };
        layoutManager.setOrientation(orientation);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    public static void initVerticalList(RecyclerView recyclerView, RecyclerView.Adapter<?> adapter) {
        init(recyclerView, adapter, RecyclerView.VERTICAL);
    }

    /** A vertical list with a line between rows, or the given decoration. */
    public static void initVerticalListWithDecoration(Context context, RecyclerView recyclerView, RecyclerView.Adapter<?> adapter, RecyclerView.ItemDecoration decoration) {
        init(recyclerView, adapter, RecyclerView.VERTICAL);
        if (recyclerView == null) return;
        // Adds rather than replaces, so each call leaves one more decoration. With no context, the
        // divider uses the RecyclerView's own context.
        recyclerView.addItemDecoration(decoration != null ? decoration
                : new DividerItemDecoration(context != null ? context : recyclerView.getContext(), RecyclerView.VERTICAL));
    }

    public static void initHorizontalList(RecyclerView recyclerView, RecyclerView.Adapter<?> adapter) {
        init(recyclerView, adapter, RecyclerView.HORIZONTAL);
    }

    public static void initHorizontalList(Context context, RecyclerView recyclerView, RecyclerView.Adapter<?> adapter, RecyclerView.ItemDecoration decoration) {
        init(recyclerView, adapter, RecyclerView.HORIZONTAL);
        // Without a decoration, this does the same as the two-argument form.
        if (recyclerView != null && decoration != null) recyclerView.addItemDecoration(decoration);
    }

    /** A vertical list that animates added and removed rows. */
    public static void initLinearListWithAnimator(RecyclerView recyclerView, RecyclerView.Adapter<?> adapter) {
        init(recyclerView, adapter, RecyclerView.VERTICAL);
        if (recyclerView != null) recyclerView.setItemAnimator(new DefaultItemAnimator());
    }
}
