/*
 * Callbacks CallHelper drives: refreshing, listing enclosures, selecting one and dialling with a
 * SIP code.
 */
package com.dalvoza.ruihome.ui.talk;

import com.haoge.easyandroid.mvp.MVPView;

import com.dalvoza.ruihome.bean.Enclosure;

import java.util.ArrayList;

public interface CallOtherView extends MVPView {
    void refreshList();
    public void showEnclosures(ArrayList<Enclosure> list);
    void setSelectedPosition(int i);
    void makeCall(String sipCode, String name);
}
