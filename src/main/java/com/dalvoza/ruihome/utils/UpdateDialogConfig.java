package com.dalvoza.ruihome.utils;

public final class UpdateDialogConfig extends org.lzh.framework.updatepluginlib.a.g  {
    UpdateDialogConfig() {}

    @Override
    protected void b() {}

    @Override
    protected boolean a() {
        return true;
    }
}
