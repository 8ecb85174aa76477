/*
 * Binds Device items into list rows that show a shared description and a "door device" name. Two
 * buttons per row forward the tapped Device to the public listener: the look button, shown only
 * for some device codes, and the open button.
 */
package com.dalvoza.ruihome.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.bean.Device;

import java.util.ArrayList;

/**
 * The listener must be assigned before any row is tapped, because both click handlers call it
 * directly.
 */
public class DevicesListAdapter extends BaseQuickAdapter {
    private String description;

    public DevicesListAdapter(int layoutResId,String description) {
        super(layoutResId);
        this.description = description;
    }

    private void onOpenClick(Device item, View view) {
        listener.openDevice(item);
    }

    private void onLookClick(Device item, View view) {
        listener.viewDevice(item);
    }

    protected void bindItem(BaseViewHolder holder, Device item) {
        if (item == null || holder == null) return;
        ((TextView) holder.getView(R.id.tvDesc)).setText(description);
        ((TextView) holder.getView(R.id.tvName)).setText(item.getDoorName() + " " + item.getDeviceName());

        View tvLook = holder.getView(R.id.tvLook);
        // The look button shows only for codes starting with RX in any case. For example "rx12"
        // becomes "RX12" and is shown, while an empty, null or "AB12" code hides it.
        if (TextUtils.isEmpty(item.getDeviceCode()) || !item.getDeviceCode().toUpperCase().startsWith("RX")) {
            tvLook.setVisibility(View.GONE);
        } else {
            tvLook.setVisibility(View.VISIBLE);
        }
        // Listeners are reset on every bind, because recycled holders would otherwise keep the
        // previous row's item.
        tvLook.setOnClickListener((View v) -> onLookClick(item, v));
        holder.getView(R.id.ivOpen).setOnClickListener((View v) -> onOpenClick(item, v));
    }

    /**
     * A null list is ignored and the old rows stay. Otherwise the caller's list becomes the
     * adapter data and the whole list redraws.
     */
    public void setData(ArrayList<Device> data) {
        if (data == null) return;
        mData = data;
        notifyDataSetChanged();
    }

    public interface DeviceActionListener {

        void openDevice(Device device);

        void viewDevice(Device device);
    }

    public DeviceActionListener listener;

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        bindItem(holder, (Device) item);
    }
}
