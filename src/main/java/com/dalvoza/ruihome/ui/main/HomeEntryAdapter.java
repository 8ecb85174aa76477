/*
 * Binds each HomeEntry to a row of the home list, filling in its title, subtitle and icon
 * resource.
 */
package com.dalvoza.ruihome.ui.main;

import android.content.Context;
import android.view.View;

import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.base.baseadapter.BaseListAdapter;
import com.dalvoza.ruihome.base.baseadapter.BaseViewHolder2;
import com.dalvoza.ruihome.bean.HomeEntry;

import java.util.Objects;

public final class HomeEntryAdapter extends BaseListAdapter<HomeEntry> {

    public HomeEntryAdapter(Context context) {
        super(context);
    }

    @Override
    public void convert(int position, HomeEntry bean, BaseViewHolder2.ViewHolderHelper helper, View rootView) {
        Objects.requireNonNull(helper);
        helper.setText(R.id.tvTitle, bean == null ? null : bean.getTitle());
        helper.setText(R.id.tvSubTitle, bean == null ? null : bean.getSubTitle());
        // A null bean gives null title and subtitle, but its icon is then null too and
        // requireNonNull throws. In effect, each bean and its icon must be non-null.
        Integer icon = bean == null ? null : bean.getIcon();
        Objects.requireNonNull(icon);
        helper.setImageResId(R.id.ivIcon, icon.intValue());
    }


    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_home_list;
    }
}
