/*
 * Binds each house row with its project name, its full name and its family count, looked up by the
 * house's enclosure id. The count map is replaced as a whole through setFamilyCountMap, which
 * redraws every row.
 */
package com.dalvoza.ruihome.ui.user;

import android.content.Context;
import android.view.View;

import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.base.baseadapter.BaseListAdapter;
import com.dalvoza.ruihome.base.baseadapter.BaseViewHolder2;
import com.dalvoza.ruihome.bean.House;

import java.util.HashMap;

public final class HouseAdapter extends BaseListAdapter<House> {
   /**
    * Null means no counts are known yet, and the count text stays blank; with a map, a house that
    * has no entry shows "0人". For example, with {12→3}, house 12 shows "3人" and house 15 shows
    * "0人".
    */
   private HashMap<Long, Integer> familyCountMap;

   @Override
   public void convert(int position, House item, BaseViewHolder2.ViewHolderHelper viewHolder, View rootView) {
      viewHolder.setText(R.id.tvName, item.getProjectName());
      viewHolder.setText(R.id.tvHouse, item.getFullName());
      HashMap<Long, Integer> countMap = this.familyCountMap;
      String countText;
      if (countMap == null) {
         countText = "";
      } else {
         Integer count = countMap.get(item.getEnclosureId());
         if (count == null) {
            countText = "0人";
         } else {
            countText = count + "人";
         }
      }

      viewHolder.setText(R.id.tvNum, countText);
   }

   /**
    * Keeps the given map itself rather than a copy, so later writes by the caller appear on the
    * next bind.
    */
   public final void setFamilyCountMap(HashMap<Long, Integer> familyCountMap) {
      this.familyCountMap = familyCountMap;
      this.notifyDataSetChanged();
   }

   @Override
   public int getLayoutId(int position) {
      return R.layout.item_other_house;
   }

   public HouseAdapter(Context context, HashMap<Long, Integer> familyCountMap) {
      super(context);
      this.familyCountMap = familyCountMap;
   }
}
