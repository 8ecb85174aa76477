/*
 * Base class for dialog fragments that inflate a subclass-chosen layout into an untitled,
 * non-cancelable dialog window with no decor padding and a transparent background. onCreateView
 * sets up the window and keeps its attribute object, then inflates getLayoutId() and passes the
 * root to initViews. setDialogGravity edits that stored object later, so it does nothing until
 * onCreateView has run with a dialog.
 */
package com.dalvoza.ruihome.base;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Dialog 基类
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * 监听 Dialog内部的事件
     *
     * @param action 事件标志
     * @param data   跳转对象Intent
     */
    public interface DialogItemClickListener {
        /**
         * Hosts interpret the action string themselves; the web activity treats "dialogConfirm" as
         * consent and any other value as refusal.
         */
        void onDialogItemClick(String action, Intent data);
    }

    /**
     * Insertion order is kept; the cache is emptied in onDestroyView() when the dialog is torn down, so cached
     * views never outlive the fragment's view.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    public void clearViewCache(){
        viewCache.clear();
    }

    /**
     * Layout inflated by onCreateView; initViews gets its root after the window is already
     * configured and before the view is returned.
     */
    public abstract int getLayoutId();
    public abstract void initViews(View root);

    /**
     * The dialog window's attributes, captured in onCreateView; null before that or when the
     * fragment has no dialog, in which case setDialogGravity changes nothing.
     */
    private WindowManager.LayoutParams layoutParams;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // The no-title request must come before the dialog gets its content, which
            // DialogFragment sets only after this method returns the view.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        Dialog dialog = getDialog();
        if (dialog != null) {
            // With both flags off, neither the back key nor a touch outside closes the dialog, so
            // it closes only from code.
            dialog.setCancelable(false);
        }
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }

        layoutParams = dialog != null && dialog.getWindow() != null
                ? dialog.getWindow().getAttributes() : null;
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null && window.getDecorView() != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
        }
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        View v = inflater.inflate(getLayoutId(), container, false);
        initViews(v);
        return v;
    }

    /**
     * 设置居中方式
     *
     * @param type Gravity.CENTER:居中 Gravity.BOTTOM:底部，其他值不处理
     */
    public final void setDialogGravity(int type) {
        switch (type) {
            case Gravity.CENTER:
                if (layoutParams != null) {
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                if (layoutParams != null) {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                if (layoutParams != null) {
                    layoutParams.gravity = Gravity.CENTER;
                }
                break;
            case Gravity.BOTTOM:
                if (layoutParams != null) {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                if (layoutParams != null) {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                if (layoutParams != null) {
                    layoutParams.gravity = Gravity.BOTTOM;
                }
                break;
        }
    }
    /**
     * 销毁时同时清空视图缓存
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
