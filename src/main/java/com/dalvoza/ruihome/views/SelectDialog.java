/*
 * Pops up a full-width list of text choices at the bottom of the given activity, with an optional
 * title and a cancel button. onCreate inflates the layout and sets the window's animation, offset
 * and size. It then calls setupViews to wire the list adapter and buttons, so the views exist only
 * after the dialog is created. Tapping a row calls the select listener with that row and then
 * dismisses. The cancel button dismisses after notifying cancelListener, when one is set. Touching
 * outside also cancels the dialog but does not go through handleCancel.
 */
package com.dalvoza.ruihome.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvoza.ruihome.R;

import java.util.List;

public class SelectDialog extends Dialog implements android.view.View.OnClickListener, AdapterView.OnItemClickListener{

    private TextView titleView;//标题
    private String title;

    private Button cancelButton;//取消

    /**
     * Supplies the inflater, the color resources and the display height used to place the window.
     */
    private Activity activity;//当前显示dialog的activity
    private OnItemSelectListener itemSelectListener;
    private OnCancelListener cancelListener;
    /**
     * Held by reference, not copied, and read again whenever the adapter binds a row.
     */
    private List<String> items;//要显示的内容

    private boolean colorsResolved = false;
    private int firstItemColor;
    private int otherItemColor;

    public SelectDialog(Activity context, int theme, OnItemSelectListener itemSelectListener, List<String> items){
        super(context, theme);

        activity = context;
        this.itemSelectListener = itemSelectListener;
        this.items = items;

        this.setCanceledOnTouchOutside( true);
    }

    private void setupViews(){
        TextAdapter adapter = new TextAdapter(items);

        // These lookups need the content view set in onCreate, so setupViews has to run after
        // setContentView.
        ListView listView = (ListView) findViewById(R.id.dialog_list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);


        cancelButton = (Button)findViewById(R.id.mBtn_Cancel);
        titleView = (TextView) findViewById(R.id.mTv_Title);

        cancelButton.setOnClickListener(v -> handleCancel(v));

        // The title is shown only when it is non-empty; otherwise GONE hides it and it takes no
        // space.
        if(!TextUtils.isEmpty(title) && titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    private void handleCancel(View v){
        if(cancelListener != null ){
            cancelListener.onCancel(v);
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content fills the width and is only as tall as its rows need.
        setContentView(getLayoutInflater().inflate(R.layout.view_dialog_select, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Window mWindow = getWindow();
        mWindow.setWindowAnimations(R.style.LDialogBottomAnimation);//设置窗口弹出动画
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.x = 0;
        // Offsets the window vertically by the display height in pixels, read from the activity's
        // default display.
        lp.y = activity.getWindowManager().getDefaultDisplay().getHeight();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Pushes the edited attributes to the window before the views are wired.
        onWindowAttributesChanged(lp);
        setupViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The select listener is called without a null check, so it must be non-null. The dialog
        // dismisses only after the callback returns.
        itemSelectListener.onItemClick(parent, view, position, id);
        dismiss();
    }

    private class TextAdapter extends BaseAdapter {
        private List<String> items;
        private LayoutInflater inflater;
        /**
         * Holds the most recently bound row's holder; it is used only within a single getView
         * call.
         */
        private ViewHolder holder;

        public TextAdapter(List<String> items) {
            this.items = items;
            inflater = activity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null convertView means there is no row to reuse, so one is inflated and its label
            // is stored in the tag. Otherwise the stored label is reused, which avoids a
            // findViewById on each bind.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.view_dialog_item, null);
                holder.label = (TextView)convertView.findViewById(R.id.dialog_item_bt);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            holder.label.setText(items.get(position));

            // Both colors are read from resources on every bind while colorsResolved is false;
            // both come from colorAccent.
            if(!colorsResolved){
                firstItemColor = activity.getResources().getColor(R.color.colorAccent);
                otherItemColor = activity.getResources().getColor( R.color.colorAccent);
            }
            // A single item, or the first row, uses firstItemColor. In a three-item list, position
            // 0 uses it and positions 1 and 2 use otherItemColor.
            if(1 == items.size()){
                holder.label.setTextColor(firstItemColor);
            }else if(position == 0){
                holder.label.setTextColor(firstItemColor);
            }else{
                holder.label.setTextColor(otherItemColor);
            }
            holder.label.setBackgroundResource(R.drawable.btn_main);
            return convertView;
        }
    }

    public static class ViewHolder{
        public TextView label;
    }

    /**
     * Receives the ListView's arguments unchanged; id equals position, because getItemId returns
     * the position.
     */
    public interface OnItemSelectListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public interface OnCancelListener {
        void onCancel(View view);
    }
}
