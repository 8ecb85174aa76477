/*
 * Binds each House to a row of the house-selection list. The project name and full name go into
 * two text views, and the value returned by isExpired() decides whether a warning label is shown
 * and how it looks.
 */
package com.dalvoza.ruihome.ui.login;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.haoge.easyandroid.easy.EasyToast;
import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.base.baseadapter.BaseListAdapter;
import com.dalvoza.ruihome.base.baseadapter.BaseViewHolder2;
import com.dalvoza.ruihome.bean.House;

public final class HouseAdapter extends BaseListAdapter<House> {

    public HouseAdapter(Context context) {
        super(context);
    }

    @Override
    public void convert(int position, House bean, BaseViewHolder2.ViewHolderHelper viewHolder, View rootView) {
        viewHolder.setText(R.id.tvProjectName, bean.getProjectName());
        viewHolder.setText(R.id.tvHomeName, bean.getFullName());
        // -3 hides the warning label, shows a toast and returns.
        if (bean.isExpired() == -3) {
            viewHolder.getTextView(R.id.tv_warn_msg).setVisibility(View.GONE);
            EasyToast.Companion.getDEFAULT().show(context.getString(R.string.login_no_enclosure_info),new Object[0]);
            return;
        }
        TextView warnMsg = viewHolder.getTextView(R.id.tv_warn_msg);
        // The values -2 and -1 show the overdue text on deep red, and 0 shows the near-expiry text
        // on orange. Any other value, such as 1 or 5, hides the label.
        if(bean.isExpired()==-2 || bean.isExpired()==-1 ) {
            warnMsg.setVisibility(View.VISIBLE);
            warnMsg.setText(context.getText(R.string.address_over_time));
            // Context.getDrawable needs API 21, so on older devices the method returns after
            // setting the text and the label keeps the background it already had.
            if (Build.VERSION.SDK_INT < 21) return;
            warnMsg.setBackground(context.getDrawable(R.drawable.background_deep_red));
        } else if (bean.isExpired()==0) {
            warnMsg.setVisibility(View.VISIBLE);
            warnMsg.setText(context.getText(R.string.address_little_time));
            if (Build.VERSION.SDK_INT < 21) return;
            warnMsg.setBackground(context.getDrawable(R.drawable.background_orange));
        }else {
            warnMsg.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId(int viewType) {
        // Every row uses this one layout, whatever viewType is passed.
        return R.layout.item_select_home;
    }
}
