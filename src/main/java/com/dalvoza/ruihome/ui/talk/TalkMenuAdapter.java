/*
 * List adapter that draws each TalkMenuEntry in an item_talk_select row, using its icon as an
 * image resource id and its title as text.
 */
package com.dalvoza.ruihome.ui.talk;

import android.content.Context;
import android.view.View;

import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.base.baseadapter.BaseListAdapter;
import com.dalvoza.ruihome.base.baseadapter.BaseViewHolder2;
import com.dalvoza.ruihome.bean.TalkMenuEntry;

public final class TalkMenuAdapter extends BaseListAdapter<TalkMenuEntry> {
    public TalkMenuAdapter(Context context) {
        super(context);
    }

    @Override
    public void convert(int position, TalkMenuEntry item, BaseViewHolder2.ViewHolderHelper viewHolder, View convertView) {
        viewHolder.setImageResId(R.id.ivbtn, item.getIcon());
        viewHolder.setText(R.id.tvTitle, item.getTitle());
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.item_talk_select;
    }
}
