// Small working replacement of lzy ImagePicker's ImagePreviewDelActivity: pages through the given images, deletes some, returns the rest.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.dalvoza.ruihome.R;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;

public class ImagePreviewDelActivity extends Activity {
    private static final String EXTRA_IMAGE_ITEMS = "extra_image_items";
    private static final int RESULT_CODE_BACK = 1005;
    private ArrayList<ImageItem> items;
    private ViewPager pager;
    private TextView title;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagepicker_preview_del);
        Bundle source = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        items = source == null ? null : (ArrayList<ImageItem>) source.getSerializable(EXTRA_IMAGE_ITEMS);
        if (items == null) items = new ArrayList<>();
        title = findViewById(R.id.imagepicker_title);
        pager = findViewById(R.id.imagepicker_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                Glide.with(image).load(new File(items.get(position).path)).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle();
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra("selected_image_position", 0), false);
        showTitle();
        findViewById(R.id.imagepicker_back).setOnClickListener(v -> onBackPressed());
        // This stub deletes the current image at once, unlike the library's preview screen, which
        // first asks for confirmation in a dialog.
        findViewById(R.id.imagepicker_delete).setOnClickListener(v -> {
            if (items.isEmpty()) return;
            items.remove(pager.getCurrentItem());
            if (items.isEmpty()) onBackPressed();
            else {
                pager.getAdapter().notifyDataSetChanged();
                showTitle();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_IMAGE_ITEMS, items);
    }

    private void showTitle() {
        title.setText((pager.getCurrentItem() + 1) + "/" + items.size());
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CODE_BACK, new Intent().putExtra(EXTRA_IMAGE_ITEMS, items));
        finish();
    }
}
