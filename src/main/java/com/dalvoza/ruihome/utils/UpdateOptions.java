package com.dalvoza.ruihome.utils;

public final class UpdateOptions extends org.lzh.framework.updatepluginlib.a.n  {
    UpdateOptions() {}

    @Override
    public boolean a() {
        return true;
    }

    @Override
    public boolean a(org.lzh.framework.updatepluginlib.d.b_2 update) {
        return true;
    }

    @Override
    public boolean b() {
        return false;
    }
}
