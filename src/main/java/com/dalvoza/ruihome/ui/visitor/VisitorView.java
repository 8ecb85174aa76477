/*
 * The callbacks VisitorPresenter drives: one visitor's details, the outcome of a submit, and a
 * page of visit records.
 */
package com.dalvoza.ruihome.ui.visitor;

import com.dalvoza.ruihome.bean.RecordList;
import com.dalvoza.ruihome.bean.VisitorInfo;
import com.haoge.easyandroid.mvp.MVPView;

public interface VisitorView extends MVPView {
   void showVisitor(VisitorInfo visitor);

   /**
    * VisitorPresenter only ever passes true here; failures arrive through toastMessage instead.
    */
   void showSubmitResult(boolean success);

   void showRecords(RecordList records);
}
