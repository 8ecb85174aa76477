/*
 * Binds photo grid cells. The add-photo placeholder gets a fixed icon. Any other cell loads the
 * picked image from its local file path with Glide. A non-placeholder cell without an image item
 * is left unchanged.
 */
package com.dalvoza.ruihome.ui.user;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.bean.ImageItem;
import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.base.baseadapter.BaseListAdapter;
import com.dalvoza.ruihome.base.baseadapter.BaseViewHolder2;
import com.dalvoza.ruihome.bean.PhotoBean;

import java.io.File;

public final class PhotoAdapter extends BaseListAdapter<PhotoBean> {
   @Override
   public void convert(int position, PhotoBean item, BaseViewHolder2.ViewHolderHelper helper, View rootView) {
      if (item.isAddPhoto()) {
         if (helper != null) {
            helper.setImageResId(R.id.ivPhoto, R.mipmap.ic_add_pic);
         }
      } else {
         ImageItem imageItem = item.getImageItem();
         if (imageItem != null) {
            // Uri.fromFile turns the picker's path into a file URI. Glide loads it asynchronously
            // with the adapter's context, so the image appears after convert returns.
            Glide.with(this.context).load(Uri.fromFile(new File(imageItem.path)))
                  .into(helper == null ? null : (ImageView) helper.getView(R.id.ivPhoto));
         }
      }

   }

   @Override
   public int getLayoutId(int position) {
      return R.layout.item_photo;
   }

   public PhotoAdapter(Context context) {
      super(context);
   }
}
