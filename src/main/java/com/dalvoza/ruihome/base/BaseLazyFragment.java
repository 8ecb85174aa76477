package com.dalvoza.ruihome.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

/**
 * 懒加载Fragment基类
 * 支持数据延迟加载、可见性回调
 */
public abstract class BaseLazyFragment extends DialogFragment {
    // Whether the ui is visible
    private boolean isVisibleToUser;

    // Whether the view has been created
    private boolean isViewCreated;

    // Whether the data still needs to be loaded
    private boolean isDataPending = true;

    protected LayoutInflater layoutInflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        // The load flag is reset with each new view, so a recreated view loads its data again
        // once.
        isDataPending = true;
        View view = createView(inflater, container, savedInstanceState);
        isViewCreated = true;
        // Loads at once only if the fragment was already marked visible; otherwise the first
        // visibility callback triggers the load.
        tryLoadData();
        return view;
    }

    /**
     * 创建视图
     * 子类需要实现此方法来创建自己的视图
     *
     * @param inflater           布局加载器
     * @param container          父容器
     * @param savedInstanceState 恢复状态
     * @return 视图
     */
    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 界面恢复时的回调
     */
    protected abstract void onLazyResume();

    /**
     * 加载数据实现方法
     * 子类需要在这里实现数据加载逻辑
     */
    protected abstract void lazyLoadData();

    @Override
    public void onResume() {
        super.onResume();
        onLazyResume();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            this.isVisibleToUser = true;
            onVisibleToUser();
        } else {
            this.isVisibleToUser = false;
            onInvisibleToUser();
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Visibility follows getUserVisibleHint() rather than the passed flag, so the fragment's own state decides.
        if (this.getUserVisibleHint()) {
            this.isVisibleToUser = true;
            onVisibleToUser();
        } else {
            this.isVisibleToUser = false;
            onInvisibleToUser();
        }
    }

    protected void onVisibleToUser() {
        tryLoadData();
    }

    protected void onInvisibleToUser() {
        // 默认不做处理
    }

    /**
     * 尝试加载数据
     * 当视图创建完成、界面可见、数据未加载时触发
     */
    protected void tryLoadData() {
        // All three must hold, so lazyLoadData runs at most once per created view no matter how
        // often visibility flips.
        if (isViewCreated && isVisibleToUser && isDataPending) {
            isDataPending = false;
            lazyLoadData();
        }
    }
}
