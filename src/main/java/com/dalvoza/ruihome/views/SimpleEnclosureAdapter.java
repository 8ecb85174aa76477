/*
 * Binds Enclosure items as plain rows that show only each item's name.
 */
package com.dalvoza.ruihome.views;

import android.content.Context;
import android.view.View;

import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.base.baseadapter.BaseListAdapter;
import com.dalvoza.ruihome.base.baseadapter.BaseViewHolder2;
import com.dalvoza.ruihome.bean.Enclosure;

public final class SimpleEnclosureAdapter extends BaseListAdapter<Enclosure> {

    public SimpleEnclosureAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_multi_leve2;
    }

    @Override
    public void convert(int position, Enclosure item, BaseViewHolder2.ViewHolderHelper helper, View itemView) {
        if (helper != null) {
            // A null item still gets a row, with null text; nothing is bound when the helper is
            // null.
            helper.setText(R.id.dialog_item_tv, item == null ? null : item.getName());
        }
    }
}
