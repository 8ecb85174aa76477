/*
 * Adapter for a plain list of strings: every position uses the item_text_list layout, and convert
 * writes the item into its tvText view unchanged.
 */
package com.dalvoza.ruihome.views;

import android.content.Context;
import android.view.View;

import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.base.baseadapter.BaseListAdapter;
import com.dalvoza.ruihome.base.baseadapter.BaseViewHolder2;

/**
 * One line of text a row.
 */
public final class TextListAdapter extends BaseListAdapter<String> {
    public TextListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.item_text_list;
    }

    @Override
    public void convert(int position, String item, BaseViewHolder2.ViewHolderHelper helper, View rootView) {
        helper.setText(R.id.tvText, item);
    }
}
