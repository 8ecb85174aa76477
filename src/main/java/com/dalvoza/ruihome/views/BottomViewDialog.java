/*
 * Hosts caller-supplied content in a dialog shown from the bottom. It gives no layout id, prebuilt
 * view or handler of its own, so what appears depends on the handler passed to setViewHandler and
 * on the base dialog's settings. Views found by id are kept in viewCache until the fragment's view
 * is destroyed.
 */
package com.dalvoza.ruihome.views;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.dalvoza.ruihome.base.viewholder.BaseDialog;
import com.dalvoza.ruihome.base.viewholder.DialogViewHandler;

import java.util.LinkedHashMap;
import java.util.Map;

/*
 * @类 能： 从底部向上动画弹出的自定义视图弹窗
 *
 */
public final class BottomViewDialog extends BaseDialog<BottomViewDialog> {

    public static final BottomViewDialog.Builder Companion = new BottomViewDialog.Builder();

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }

    /**
     * Hands the handler to the base dialog's setter; getViewHandler here returns null, so this is
     * how content gets attached.
     */
    public final BottomViewDialog setViewHandler(DialogViewHandler viewHandlerListener) {
        this.setDialogViewHandler(viewHandlerListener);
        return this;
    }

    @Override
    public View findViewById(int id) {
        // Cache first, then a search of the root view; a missing root view or a missing id returns
        // null and is not cached, so a later call can retry.
        if (!viewCache.containsKey(id)) {
            View v = this.getView();
            if (v == null) {
                return null;
            } else {
                View view = v.findViewById(id);
                if (view == null) {
                    return null;
                } else {
                    viewCache.put(id, view);
                    return view;
                }
            }
        } else {
            View view = viewCache.get(id);
            return view;
        }
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    public final BottomViewDialog selectItem(int index) {
        // Only stores the index in the base dialog's parameters; nothing in this class reads it
        // back.
        this.getDialogParams().setSelectedIndex(index);
        return this;
    }

    @Override
    protected View getInflatedView() {
        return null;
    }

    @Override
    protected DialogViewHandler getViewHandler() {
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the cache after base teardown so views from the old hierarchy are never returned
        // later.
        clearViewCache();
    }

    public static final class Builder {
        public final BottomViewDialog show(FragmentManager fragmentManager) {
            BottomViewDialog dialog = new BottomViewDialog();
            dialog.show(fragmentManager);
            return dialog;
        }
        private Builder() {
        }
    }
}
