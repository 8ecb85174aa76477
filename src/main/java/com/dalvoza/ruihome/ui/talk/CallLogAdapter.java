/*
 * RecyclerView adapter for call log rows in item_call_log. Each row shows the entry's name,
 * coloured by type, and its formatted date. The call-out icon is visible only for type 2, and taps
 * on the hint icon are routed to the adapter's item-child click listener. setLogs replaces the
 * whole data set.
 */
package com.dalvoza.ruihome.ui.talk;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valletra.sdk.pjsua2.CallLog;
import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.utils.DateFormatter;

import java.util.List;

import kotlin.text.StringsKt;

public final class CallLogAdapter extends BaseQuickAdapter<CallLog, BaseViewHolder> {
    public CallLogAdapter(List<CallLog> data) {
        super(R.layout.item_call_log, data);
    }

    /**
     * A null item leaves the row as recycled, with no field updated; a null holder skips each
     * step.
     */
    protected void bindLog(BaseViewHolder baseViewHolder, CallLog item) {
        if (item != null) {
            if (baseViewHolder != null) {
                String name = item.getName();
                // Pipes in the stored name become spaces, so "Room|101" is shown as "Room 101".
                baseViewHolder.setText(R.id.tvCallName, StringsKt.replace(name, "|", " ", false));
            }
            if (baseViewHolder != null) {
                // Type 3 entries are shown in red
                baseViewHolder.setTextColor(R.id.tvCallName, ContextCompat.getColor(this.mContext, 3 == item.getType() ? R.color.tv_red : R.color.black));
            }
            if (baseViewHolder != null) {
                baseViewHolder.setText(R.id.tvTime, DateFormatter.INSTANCE.format(item.getDate()));
            }
            View callOutView = baseViewHolder == null ? null : baseViewHolder.getView(R.id.ivCallOut);
            if (callOutView != null) {
                // For other types the call-out icon is INVISIBLE, not GONE, so it keeps its space
                // and row alignment stays fixed.
                callOutView.setVisibility(2 == item.getType() ? View.VISIBLE : View.INVISIBLE);
            }
            if (baseViewHolder != null) {
                // Registers the ivHint child for BaseQuickAdapter's item-child click callback, so
                // taps reach whoever set that listener rather than a handler in this class.
                baseViewHolder.addOnClickListener(R.id.ivHint);
            }
        }
    }

    /**
     * Keeps the caller's list object itself and redraws every row, so later changes the caller
     * makes to that list show up on the next notify.
     */
    public final void setLogs(List<? extends CallLog> data) {
        this.mData = (List<CallLog>) data;
        notifyDataSetChanged();
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, CallLog callLog) {
        // BaseQuickAdapter's per-row hook, delegated to bindLog.
        bindLog(baseViewHolder, callLog);
    }
}
