package com.dalvoza.ruihome.ui.main;

import androidx.fragment.app.e_2;
import androidx.fragment.app.m;
import androidx.fragment.app.v;

import com.dalvoza.ruihome.base.BaseLazyFragment;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Pager over a fixed fragment list; a null list gives zero pages.
 */
public final class MainPagerAdapter extends v {
    private final List<BaseLazyFragment> fragments;

    @Override
    public e_2 a(int position) {
        List<BaseLazyFragment> list = this.fragments;
        // Throws if the list is null even though b() treats null as empty; with zero pages it
        // should not be called.
        Intrinsics.checkNotNull(list);

        return list.get(position);
    }

    @Override
    public int b() {
        List<BaseLazyFragment> list = this.fragments;
        return list == null ? 0 : list.size();
    }

    public MainPagerAdapter(m fm, List<? extends BaseLazyFragment> fragments) {
        super(fm);
        // The caller's list is kept without copying, so changes to it alter the pages.
        this.fragments = (List<BaseLazyFragment>) fragments;
    }
}
