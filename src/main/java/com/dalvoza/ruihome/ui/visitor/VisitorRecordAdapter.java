/*
 * Binds each visit record row with the visitor's name, the expected visit time formatted through
 * the invite_expect_time string, and a colored status label.
 */
package com.dalvoza.ruihome.ui.visitor;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.base.baseadapter.BaseListAdapter;
import com.dalvoza.ruihome.base.baseadapter.BaseViewHolder2;
import com.dalvoza.ruihome.bean.Record;

public final class VisitorRecordAdapter extends BaseListAdapter<Record> {
   @Override
   public void convert(int position, Record item, BaseViewHolder2.ViewHolderHelper viewHolder, View rootView) {
      viewHolder.setText(R.id.tvName, item.getVisitorName());
      viewHolder.setText(R.id.tvTime, this.context.getString(R.string.invite_expect_time, item.getVisitTime()));
      TextView textView = viewHolder.getTextView(R.id.tvType);
      int color;
      // Status 0 through 3 map to: not visited, visited, cancelled and not reviewed; 2 and 3 share
      // grey. Any other status returns early, leaving the label's text and color as they were
      // before this bind.
      switch (item.getStatus()) {
         case 0:
            textView.setText("未到访");
            color = ContextCompat.getColor(textView.getContext(), R.color.color_read);
            break;
         case 1:
            textView.setText("已到访");
            color = ContextCompat.getColor(textView.getContext(), R.color.color_blue);
            break;
         case 2:
            textView.setText("取消预约");
            color = ContextCompat.getColor(textView.getContext(), R.color.grey);
            break;
         case 3:
            textView.setText("未审核");
            color = ContextCompat.getColor(textView.getContext(), R.color.grey);
            break;
         default:
            return;
      }

      textView.setTextColor(color);
   }

   @Override
   public int getLayoutId(int position) {
      return R.layout.item_visitor_list;
   }

   public VisitorRecordAdapter(Context context) {
      super(context);
   }
}
