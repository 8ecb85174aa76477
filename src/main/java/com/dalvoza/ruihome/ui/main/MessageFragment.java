/*
 * Message tab that inflates its layout, sets the 消息 title whenever the lazy base class resumes it,
 * and loads no data; child views are found through a cache keyed by view id.
 */
package com.dalvoza.ruihome.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.base.BaseLazyFragment;
import com.dalvoza.ruihome.views.TitleLayout;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MessageFragment extends BaseLazyFragment {

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fargment_meassge, null);
    }

    @Override
    protected void onLazyResume() {
        ((TitleLayout) findView(R.id.titleLayout)).setTitle("消息");

    }

    @Override
    protected void lazyLoadData() {

    }


    public Map<Integer, View> viewCache = new LinkedHashMap<Integer, View>();

    public void clearViewCache() {
        viewCache.clear();
    }

    public View findView(int id) {
        Map<Integer, View> cache = viewCache;
        View view = cache.get(id);
        // On a miss the current root view is searched; if there is no root or no view with that
        // id, the result is null and nothing is cached, so a later call tries again.
        if (view == null) {
            View root = getView();
            if (root != null) {
                view = root.findViewById(id);
                if (view != null) {
                    cache.put(id, view);
                    return view;
                }
            }
            view = null;
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is emptied together with the view, so cached entries never point into a
        // destroyed view hierarchy.
        clearViewCache();
    }
}
