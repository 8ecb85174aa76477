package com.dalvoza.ruihome.base.baseadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items: the subclass gives each row's layout and binds it in
 * convert; a row tap goes to the AdapterView-style listener with the item's position (parent null).
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<BaseViewHolder2> {
    protected Context context;
    protected List<T> items = new ArrayList<>();
    private AdapterView.OnItemClickListener onItemClickListener;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    /** The layout of the row at this position (it is the row's view type). */
    public abstract int getLayoutId(int position);

    public abstract void convert(int position, T item, BaseViewHolder2.ViewHolderHelper helper, View rootView);

    public List<T> getItems() {
        return items;
    }

    /** Shows these items; null shows none. */
    public void setItems(List<T> items) {
        // The given list itself is kept, so later changes to it show after the next notify call.
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    /** The item at this position, null outside the list. */
    public T getItem(int position) {
        // An out-of-range position gives null, and convert then receives a null item.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id doubles as the view type, so onCreateViewHolder gets it back as layoutId
        // and inflates it.
        return getLayoutId(position);
    }

    @Override
    public BaseViewHolder2 onCreateViewHolder(ViewGroup parent, int layoutId) {
        return new BaseViewHolder2(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder2 holder, int position) {
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, because rows can move without being bound again.
            // NO_POSITION, a row already removed, is ignored.
            int at = holder.getAdapterPosition();
            if (onItemClickListener != null && at != RecyclerView.NO_POSITION) {
                // getItemId gives NO_ID (-1) unless a subclass overrides it and enables stable
                // ids.
                onItemClickListener.onItemClick(null, v, at, getItemId(at));
            }
        });
        convert(position, getItem(position), holder.getHelper(), holder.itemView);
    }
}
