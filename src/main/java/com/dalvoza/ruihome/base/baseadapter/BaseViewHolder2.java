/*
 * Each RecyclerView row gets one BaseViewHolder2, which builds one ViewHolderHelper on its item
 * view. BaseListAdapter passes that helper to convert, where the setters find views by id through
 * the helper's cache. The setters return the helper, so calls can be chained.
 */
package com.dalvoza.ruihome.base.baseadapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The row holder of BaseListAdapter; its helper finds the row's views once and sets them.
 */
public class BaseViewHolder2 extends RecyclerView.ViewHolder {
    private final ViewHolderHelper helper;

    public BaseViewHolder2(View itemView) {
        super(itemView);
        helper = new ViewHolderHelper(itemView);
    }

    public ViewHolderHelper getHelper() {
        return helper;
    }

    public static class ViewHolderHelper {
        private final View rootView;
        /**
         * Keyed by view id. Only views that were found are stored, so a missing id is looked up
         * again on each call.
         */
        private final SparseArray<View> views = new SparseArray<>();

        public ViewHolderHelper(View rootView) {
            this.rootView = rootView;
        }

        /** The view with this id in the row, null when the row has none. */
        public View getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = rootView.findViewById(id);
                if (view != null) views.put(id, view);
            }
            return view;
        }

        public TextView getTextView(int id) {
            return (TextView) getView(id);
        }

        /**
         * The id must name a TextView in this row, because getTextView casts whatever view it
         * finds.
         */
        public ViewHolderHelper setText(int id, CharSequence text) {
            getTextView(id).setText(text);
            return this;
        }

        public ViewHolderHelper setImageResId(int id, int resId) {
            ((ImageView) getView(id)).setImageResource(resId);
            return this;
        }
    }
}
