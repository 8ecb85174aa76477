/*
 * Binds each AddFamily item to a row of the family list: it sets the name, loads the photo, shows
 * the face-check label only when checkFlag is 1, and passes taps on the unread and delete buttons
 * to the optional listener. The listener receives the row's adapter position.
 */
package com.dalvoza.ruihome.ui.user

import android.content.Context
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dalvoza.ruihome.R
import com.dalvoza.ruihome.base.baseadapter.BaseListAdapter
import com.dalvoza.ruihome.base.baseadapter.BaseViewHolder2
import com.dalvoza.ruihome.bean.AddFamily
import com.dalvoza.ruihome.views.CircleImageView
import org.jetbrains.anko.sdk25.coroutines.onClick

class FUserAdapter(context: Context, var listener: FamilyItemListener?=null) : BaseListAdapter<AddFamily>(context)   {

    override fun getLayoutId(position: Int): Int = R.layout.item_current_house

    override fun convert(
        position: Int,
        item: AddFamily?,
        helper: BaseViewHolder2.ViewHolderHelper?,
        view: View?
    ) {
        helper?.setText(R.id.tvName,item?.familyName)

        // The cast to a nullable type yields null rather than throwing when helper is null, so the
        // Glide block below is skipped.
        val civHead = helper?.getView(R.id.civHead) as CircleImageView?

        val tvCheckFace = helper?.getView(R.id.tvCheckFace)
        tvCheckFace?.visibility=if (item?.checkFlag==1) View.VISIBLE else View.GONE

        civHead?.run {
            // The mipmap placeholder stays visible while the image loads.
            Glide.with(this@FUserAdapter.context).load(item?.familyPhoto).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.ic_def).into(civHead)
        }

        // Each handler captures the position the row was bound with, and the listener call is a
        // no-op when listener is null.
        helper?.getTextView(R.id.btnUnRead)?.onClick {
            listener?.onItemClick(position)
        }

        helper?.getTextView(R.id.btnDelete)?.onClick {
            listener?.onItemDelete(position)
        }

    }


}
