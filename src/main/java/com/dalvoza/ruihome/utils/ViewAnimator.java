package com.dalvoza.ruihome.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import androidx.core.g.ag;

public class ViewAnimator {

    public static void slideOutBottom(View view, ag listener) {
        int height = view.getHeight();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        ViewGroup.MarginLayoutParams mlp = lp instanceof ViewGroup.MarginLayoutParams ?
                ((ViewGroup.MarginLayoutParams) lp) : null;
        if (mlp != null) {
            height += mlp.bottomMargin;
        }
        androidx.core.g.ab.o(view)
                .b(height)
                .a(300)
                .a(listener)
                .a(interpolator)
                .d()
                .c();
    }

    public static void fadeOut(View view, ag listener) {
        androidx.core.g.ab.o(view)
                .b(0)
                .a(300)
                .a(listener)
                .a(interpolator)
                .d()
                .c();
    }

    public final static Interpolator interpolator = new androidx.f.a.a.b_2();
}
