/*
 * A FrameLayout that holds a fixed aspect ratio set by the picRatio and relative attributes. With
 * relative 0, an exact width decides the height; with relative 1, an exact height decides the
 * width. Children are then measured from exact specs of the padded inner size. If the ratio is 0,
 * or the keyed dimension is not exact, it measures like a plain FrameLayout.
 */
package com.dalvoza.ruihome.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalvoza.ruihome.R;

public class RatioLayout extends FrameLayout {
    /**
     * Width divided by height; 0 turns the ratio off.
     */
    private float picRatio = 0.0f;
    /**
     * 0 keys on width and 1 on height; any other value falls back to plain measuring.
     */
    private int relative = 0;

    public RatioLayout(Context context) {
        this(context, null);
    }

    public RatioLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.RatioLayout);
        this.picRatio = attributes.getFloat(R.styleable.RatioLayout_picRatio, 0.0f);
        this.relative = attributes.getInt(R.styleable.RatioLayout_relative, 0);
        attributes.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int childWidth;
        int childHeight;
        // The ratio applies only when the keyed dimension is exact. Otherwise normal FrameLayout
        // measuring is used.
        if (widthMode == MeasureSpec.EXACTLY && this.picRatio != 0.0f && this.relative == 0) {
            // Exact width: height follows from the ratio
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Rounds to the nearest pixel: width 1000 with ratio 1.5 gives 666.67 + 0.5 = 667.17,
            // truncated to 667.
            int height = (int) ((((float) width) / this.picRatio) + 0.5f);
            childWidth = width - getPaddingLeft() - getPaddingRight();
            childHeight = height - getPaddingBottom() - getPaddingTop();
            setMeasuredDimension(width, height);
        } else {
            if (heightMode != MeasureSpec.EXACTLY || this.picRatio == 0.0f || this.relative != 1) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            // Exact height: width follows from the ratio
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // For example, height 400 with ratio 1.5 gives 600 + 0.5, truncated to 600.
            int width = (int) ((((float) height) * this.picRatio) + 0.5f);
            childWidth = width - getPaddingLeft() - getPaddingRight();
            childHeight = height - getPaddingTop() - getPaddingBottom();
            setMeasuredDimension(width, height);
        }
        // Each child's spec comes from these exact specs combined with its own layout params;
        // measureChildren skips children marked GONE.
        measureChildren(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Takes effect on the next measure pass; this setter does not request one itself.
     */
    public void setPicRatio(float picRatio) {
        this.picRatio = picRatio;
    }

    public void setRelative(int relative) {
        this.relative = relative;
    }
}
