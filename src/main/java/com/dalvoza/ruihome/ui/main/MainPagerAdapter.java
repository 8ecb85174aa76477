package com.dalvoza.ruihome.ui.main;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalvoza.ruihome.base.BaseLazyFragment;

import java.util.List;
import java.util.Objects;

/**
 * Pager over a fixed fragment list; a null list gives zero pages.
 */
public final class MainPagerAdapter extends FragmentPagerAdapter {
    private final List<BaseLazyFragment> fragments;

    @Override
    public Fragment getItem(int position) {
        List<BaseLazyFragment> list = this.fragments;
        // Throws if the list is null even though getCount() treats null as empty; with zero pages it
        // should not be called.
        Objects.requireNonNull(list);

        return list.get(position);
    }

    @Override
    public int getCount() {
        List<BaseLazyFragment> list = this.fragments;
        return list == null ? 0 : list.size();
    }

    public MainPagerAdapter(FragmentManager fm, List<? extends BaseLazyFragment> fragments) {
        super(fm);
        // The caller's list is kept without copying, so changes to it alter the pages.
        this.fragments = (List<BaseLazyFragment>) fragments;
    }
}
