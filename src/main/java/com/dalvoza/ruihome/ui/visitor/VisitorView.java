package com.dalvoza.ruihome.ui.visitor;

import com.dalvoza.ruihome.bean.RecordList;
import com.dalvoza.ruihome.bean.VisitorInfo;

/**
 * Callbacks for VisitorPresenter results.
 */
public interface VisitorView extends com.haoge.easyandroid.a.c_2 {
   void showVisitor(VisitorInfo visitor);

   void showSubmitResult(boolean success);

   void showRecords(RecordList records);
}
