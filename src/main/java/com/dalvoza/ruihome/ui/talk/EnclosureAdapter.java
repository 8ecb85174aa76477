/*
 * List adapter that shows each Enclosure's name in an item_multi_leve2 row. A null holder skips
 * the row, and a null item sets the text to null.
 */
package com.dalvoza.ruihome.ui.talk;

import android.content.Context;
import android.view.View;

import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.base.baseadapter.BaseListAdapter;
import com.dalvoza.ruihome.base.baseadapter.BaseViewHolder2;
import com.dalvoza.ruihome.bean.Enclosure;

public final class EnclosureAdapter extends BaseListAdapter<Enclosure> {
    public EnclosureAdapter(Context context) {
        super(context);
    }

    @Override
    public void convert(int position, Enclosure item, BaseViewHolder2.ViewHolderHelper viewHolder, View convertView) {
        if (viewHolder == null) {
            return;
        }
        viewHolder.setText(R.id.dialog_item_tv, item == null ? null : item.getName());
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.item_multi_leve2;
    }
}
