/*
 * Binds Enclosure items as rows that show each item's name, and marks only the last row with a
 * visible selection indicator.
 */
package com.dalvoza.ruihome.views;

import android.content.Context;
import android.view.View;

import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.base.baseadapter.BaseListAdapter;
import com.dalvoza.ruihome.base.baseadapter.BaseViewHolder2;
import com.dalvoza.ruihome.bean.Enclosure;

public final class MultiLevelEnclosureAdapter extends BaseListAdapter<Enclosure> {

    public MultiLevelEnclosureAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_multi_leve;
    }

    @Override
    public void convert(int position, Enclosure item, BaseViewHolder2.ViewHolderHelper helper, View itemView) {
        if (helper != null) {
            // A null item still gets a row, with null text.
            helper.setText(R.id.tvItem, item == null ? null : item.getName());
        }
        View view = null;
        // Only the final position shows the indicator: in a three-item list, position 2 shows it
        // and positions 0 and 1 hide it. INVISIBLE keeps the indicator's space, so the names stay
        // aligned.
        if ((this.items.size() - 1) == position) {
            if (helper != null) {
                view = helper.getView(R.id.vSelect);
            }
            if (view == null) {
                // Without a helper or indicator view, the row keeps only its name.
                return;
            }
            view.setVisibility(View.VISIBLE);
        } else {
            if (helper != null) {
                view = helper.getView(R.id.vSelect);
            }
            if (view == null) {
                return;
            }
            view.setVisibility(View.INVISIBLE);
        }

    }
}
