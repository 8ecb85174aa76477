package com.dalvoza.ruihome.base.viewholder;

/**
 * Binds a BaseDialog's views once its content is inflated.
 */
public abstract class DialogViewHandler {
    /**
     * Called from onCreateView each time the content view is created, before it is returned.
     */
    public abstract void convertView(ViewHolder holder, BaseDialog<?> dialog);
}
