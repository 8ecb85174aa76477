/*
 * Slides a view down out of sight and back to its resting place. Each slide runs over 300 ms with
 * the shared fast-out-slow-in curve and a hardware layer for the duration of the animation.
 */
package com.dalvoza.ruihome.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

public class ViewAnimator {

    public static void slideOutBottom(View view, ViewPropertyAnimatorListener listener) {
        int height = view.getHeight();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        ViewGroup.MarginLayoutParams mlp = lp instanceof ViewGroup.MarginLayoutParams ?
                ((ViewGroup.MarginLayoutParams) lp) : null;
        if (mlp != null) {
            // Adding the bottom margin moves the view fully past the space it takes: a height of
            // 120 with a margin of 16 gives a translationY of 136. Before layout, getHeight is 0,
            // which leaves only the margin.
            height += mlp.bottomMargin;
        }
        ViewCompat.animate(view)
                .translationY(height)
                .setDuration(300)
                .setListener(listener)
                .setInterpolator(interpolator)
                .withLayer()
                .start();
    }

    public static void slideInBottom(View view, ViewPropertyAnimatorListener listener) {
        // Translating to zero undoes any slide-out offset, whatever its size.
        ViewCompat.animate(view)
                .translationY(0)
                .setDuration(300)
                .setListener(listener)
                .setInterpolator(interpolator)
                .withLayer()
                .start();
    }

    public final static Interpolator interpolator = new FastOutSlowInInterpolator();
}
