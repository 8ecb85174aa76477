package com.dalvoza.ruihome.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvoza.ruihome.R;

/**
 * The screens' title bar: a back icon on the left, the title in the middle and an optional text or
 * icon button on the right.
 */
public class TitleLayout extends RelativeLayout {
    private final ImageView leftIcon;
    private final TextView titleText;
    private final TextView rightText;

    public TitleLayout(Context context) {
        this(context, null);
    }

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view inflates into itself, so the views of layout_title become its children. The
        // three ids below must exist in that layout.
        LayoutInflater.from(context).inflate(R.layout.layout_title, this, true);
        leftIcon = findViewById(R.id.ivTitleLeft);
        titleText = findViewById(R.id.tvTitleText);
        rightText = findViewById(R.id.tvTitleRight);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /** The back icon finishes the activity. */
    public void setLeftIconfinishActivity(Activity activity) {
        // Only the given activity is finished.
        leftIcon.setOnClickListener(v -> activity.finish());
    }

    public void setLeftIconClickListener(int iconRes, View.OnClickListener listener) {
        leftIcon.setImageResource(iconRes);
        leftIcon.setOnClickListener(listener);
    }

    /** Shows this text on the right (an empty text hides it). */
    public void setRightText(String text) {
        rightText.setText(text);
        // This clears any icon left by setRightBtnClickListener, so only the text shows.
        rightText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // Null or empty text hides the button.
        rightText.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    public void setRightTextClickListener(String text, View.OnClickListener listener) {
        setRightText(text);
        // With empty text the listener is still set, but the button stays hidden.
        rightText.setOnClickListener(listener);
    }

    /** A right button with this icon and text. */
    public void setRightBtnClickListener(int iconRes, int textRes, View.OnClickListener listener) {
        rightText.setText(textRes);
        rightText.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        // This button always shows, whatever its text.
        rightText.setVisibility(VISIBLE);
        rightText.setOnClickListener(listener);
    }
}
