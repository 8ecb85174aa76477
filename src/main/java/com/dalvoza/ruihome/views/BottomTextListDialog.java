/*
 * Shows a full-width list of strings at the bottom of the screen and reports which row the user
 * tapped. Callers fill it with setTextList and setItemClickListener, both returning the dialog for
 * chaining. The base dialog then asks for the view handler, whose convertView binds a new
 * TextListAdapter over the stored strings to the layout's RecyclerView. A tap forwards the row
 * position to the listener and then dismisses the dialog. Views found by id are kept in viewCache
 * until the fragment's view is destroyed.
 */
package com.dalvoza.ruihome.views;

import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.base.baseadapter.RecyclerViewUtils;
import com.dalvoza.ruihome.base.viewholder.BaseDialog;
import com.dalvoza.ruihome.base.viewholder.DialogViewHandler;
import com.dalvoza.ruihome.base.viewholder.ViewHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * @类 能： 从底部向上动画弹出的文字列表选择弹窗
 *
 */
public final class BottomTextListDialog extends BaseDialog<BottomTextListDialog> {

    /**
     * Holds no state; each show call creates and shows a new dialog.
     */
    public static final BottomTextListDialog.Builder Companion = new BottomTextListDialog.Builder();

    /**
     * Maps view ids to views already found under the fragment's root view; only successful lookups
     * are stored, so no value is ever null.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    private ItemClickListener itemClickListener;
    /**
     * The dialog's own copy of the caller's strings; setTextList replaces the elements, not the
     * reference, so later edits to the caller's list have no effect here.
     */
    private final ArrayList<String> textList = new ArrayList<>();

    public interface ItemClickListener {
        void onItemClick(int index);
    }

    public BottomTextListDialog() {
        setMatchScreenWidthRatio(1f);//设置屏幕宽度比例
        setCancelable(true);//设置点击返回键或者点击外部是否取消显示
        setGravity(Gravity.BOTTOM);//设置对话框位置
        setDialogAnimationStyle(R.style.LDialogBottomAnimation);//设置动画
    }

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }

    public final BottomTextListDialog setItemClickListener(ItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
        return this;
    }

    /**
     * Clearing first means a second call replaces the first list rather than appending to it; a
     * null argument throws from addAll.
     */
    public final BottomTextListDialog setTextList(List<String> textList) {
        this.textList.clear();
        this.textList.addAll(textList);
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_bottom_text_list_dialog;
    }

    @Override
    protected View getInflatedView() {
        return null;
    }

    @Override
    protected DialogViewHandler getViewHandler() {
        return new DialogViewHandler() {
            @Override
            public void convertView(ViewHolder viewHolder, BaseDialog<?> dialog) {
                RecyclerView recyclerView = (RecyclerView) viewHolder.getView(R.id.item_recyclerView);
                // A new adapter is built each time the view is built, so it shows whatever
                // textList holds at that moment.
                TextListAdapter textListAdapter = new TextListAdapter(BottomTextListDialog.this.getDialogContext());
                textListAdapter.setItems(BottomTextListDialog.this.textList);
                RecyclerViewUtils.initVerticalList(recyclerView, textListAdapter);
                // The position is the tapped row's index in textList: tapping the third string
                // reports 2. The dialog is dismissed even when no listener is set.
                textListAdapter.setOnItemClickListener((parent, holder, position, id) -> {
                    // The listener is read when the tap happens, so one set after show still
                    // receives clicks.
                    BottomTextListDialog.ItemClickListener listener = BottomTextListDialog.this.itemClickListener;
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                    dialog.dismiss();
                });
            }
        };//获取布局之后的操作
    }

    @Override
    public View findViewById(int id) {
        // Checks the cache first, then searches the root view. When there is no view yet or no
        // match, it returns null without caching, so a later call can retry.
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
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the destroyed hierarchy, so they are dropped after the base
        // cleanup and are not returned for a recreated view.
        clearViewCache();
    }

    public static final class Builder {
        public final BottomTextListDialog show(FragmentManager fragmentManager) {
            BottomTextListDialog dialog = new BottomTextListDialog();
            dialog.show(fragmentManager);
            return dialog;
        }
        private Builder() {
        }
    }
}
