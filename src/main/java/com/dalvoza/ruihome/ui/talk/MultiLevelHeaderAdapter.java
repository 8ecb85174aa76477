/*
 * RecyclerView adapter for the chosen enclosure levels, one name per item_multi_header row.
 * trimToLevel cuts the list back to a given level, and setEnclosures replaces it.
 */
package com.dalvoza.ruihome.ui.talk;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.bean.Enclosure;

import java.util.ArrayList;
import java.util.List;

public final class MultiLevelHeaderAdapter extends BaseQuickAdapter<Enclosure, BaseViewHolder> {
    public MultiLevelHeaderAdapter(List<Enclosure> data) {
        super(R.layout.item_multi_header, data);
    }

    /**
     * Removes entries from the end until the entry at position is last. For 4 entries and position
     * 1, indices 3 and 2 are removed, leaving 2. An out-of-range position leaves the list as it is
     * but still redraws.
     */
    public final void trimToLevel(int position) {
        if (this.mData == null) {
            // Replaces a null list with an empty one, so the size checks below can run.
            this.mData = new ArrayList();
        }
        if (position > -1 && position < this.mData.size()) {
            while (this.mData.size() - 1 != position) {
                this.mData.remove(this.mData.size() - 1);
            }
        }
        notifyDataSetChanged();
    }

    protected void bindEnclosure(BaseViewHolder baseViewHolder, Enclosure item) {
        if (baseViewHolder == null) {
            return;
        }
        baseViewHolder.setText(R.id.tvItem, item == null ? null : item.getName());
    }

    public final void setEnclosures(List<Enclosure> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Enclosure enclosure) {
        bindEnclosure(baseViewHolder, enclosure);
    }
}
