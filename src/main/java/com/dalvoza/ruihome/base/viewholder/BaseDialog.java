/*
 * Subclasses name themselves as T, so each setter returns the subclass and calls can be chained.
 * The setters only store fields, which take effect later: onCreateView reads the layout and
 * handler choice, and onStart applies the gravity, size, background and animation to the dialog
 * window. The setters therefore have to be called before show, or before the next onStart, to be
 * seen. show(FragmentManager) remembers the manager so that show() can reuse it.
 */
package com.dalvoza.ruihome.base.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Dialog fragment set up builder-style: its content is a layout resource (setLayoutRes, else
 * getLayoutId()) or getInflatedView(), bound by a DialogViewHandler once inflated; the window takes
 * the gravity, size (ratios of the screen), background and animation set here.
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends DialogFragment {

    /** Values the dialog holds for its user. */
    public static class DialogParams {
        /**
         * Starts at -1 and changes only through setSelectedIndex.
         */
        private int selectedIndex = -1;

        public int getSelectedIndex() {
            return selectedIndex;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }
    }

    private final DialogParams dialogParams = new DialogParams();
    private DialogViewHandler viewHandler;
    private FragmentManager fragmentManager;
    /**
     * Set on the first show(FragmentManager) and never cleared, so a later show call on the same
     * instance does not show the dialog again.
     */
    private boolean shown;
    private int layoutRes;
    private int backgroundRes;
    private int gravity = Gravity.CENTER;
    private int animStyle;
    /**
     * A value of 0 or less lets the width wrap its content, unless keepWidthScale is set.
     */
    private float matchScreenWidthRatio;
    private boolean keepWidthScale;
    private boolean keepHeightScale;
    private float widthScale = 1f;
    private float heightScale = 1f;

    protected abstract int getLayoutId();

    protected abstract View getInflatedView();

    protected abstract DialogViewHandler getViewHandler();

    /**
     * Empty hook run from onDestroyView, for subclasses that keep views of the destroyed layout.
     */
    public void clearViewCache() {
    }

    @SuppressWarnings("unchecked")
    private T self() {
        // Holds only while each subclass passes itself as T; the cast is not checked at run time.
        return (T) this;
    }

    public DialogParams getDialogParams() {
        return dialogParams;
    }

    public Context getDialogContext() {
        return getContext();
    }

    public View findViewById(int id) {
        View root = getView();
        // Null before onCreateView has returned a view, and after that view is destroyed.
        return root == null ? null : root.findViewById(id);
    }

    public T setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        return self();
    }

    public T setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
        return self();
    }

    public T setGravity(int gravity) {
        this.gravity = gravity;
        return self();
    }

    public T setDialogAnimationStyle(int animStyle) {
        this.animStyle = animStyle;
        return self();
    }

    public T setAnimStyle(int animStyle) {
        return setDialogAnimationStyle(animStyle);
    }

    /** Width as this part of the screen width (0: wrap the content). */
    public T setMatchScreenWidthRatio(float ratio) {
        this.matchScreenWidthRatio = ratio;
        return self();
    }

    public T setKeepWidthScale(boolean keep) {
        this.keepWidthScale = keep;
        return self();
    }

    public T setKeepHeightScale(boolean keep) {
        this.keepHeightScale = keep;
        return self();
    }

    public T setWidthScale(float scale) {
        this.widthScale = scale;
        return self();
    }

    public T setHeightScale(float scale) {
        this.heightScale = scale;
        return self();
    }

    public T setDialogViewHandler(DialogViewHandler handler) {
        this.viewHandler = handler;
        return self();
    }

    public T setViewHandlerListener(DialogViewHandler handler) {
        return setDialogViewHandler(handler);
    }

    /** Shows the dialog in this manager (once). */
    public T show(FragmentManager manager) {
        // The manager is kept even when the dialog was shown before, so show() then uses the
        // latest one.
        this.fragmentManager = manager;
        if (!shown) {
            shown = true;
            // The class's simple name becomes the fragment tag.
            show(manager, getClass().getSimpleName());
        }
        return self();
    }

    /** Shows the dialog in the manager given before, unless it is shown already. */
    public T show() {
        return fragmentManager == null ? self() : show(fragmentManager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; theme 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout set with setLayoutRes takes precedence over getLayoutId. When both are 0, the
        // view from getInflatedView is used, and it may be null.
        int layout = layoutRes != 0 ? layoutRes : getLayoutId();
        View view = layout != 0 ? inflater.inflate(layout, container, false) : getInflatedView();
        // Likewise, a handler set through the setters wins over getViewHandler. With no view or no
        // handler, nothing is bound.
        DialogViewHandler handler = viewHandler != null ? viewHandler : getViewHandler();
        if (view != null && handler != null) {
            handler.convertView(ViewHolder.Companion.create(view), this);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window == null) return;
        if (backgroundRes != 0) {
            window.setBackgroundDrawableResource(backgroundRes);
        } else {
            // Without a background resource the window is transparent, so only the content layout
            // draws a background.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = gravity;
        // keepWidthScale wins over the ratio. On a 1080 px wide screen, widthScale 0.9 gives 972
        // px, and a ratio of 0.8 alone gives 864 px. With neither set, the window wraps its
        // content.
        params.width = keepWidthScale ? (int) (metrics.widthPixels * widthScale)
                : matchScreenWidthRatio > 0 ? (int) (metrics.widthPixels * matchScreenWidthRatio)
                : WindowManager.LayoutParams.WRAP_CONTENT;
        // With keepHeightScale and the default heightScale of 1, the window is as tall as the
        // screen.
        params.height = keepHeightScale ? (int) (metrics.heightPixels * heightScale) : WindowManager.LayoutParams.WRAP_CONTENT;
        if (animStyle != 0) params.windowAnimations = animStyle;
        window.setAttributes(params);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
