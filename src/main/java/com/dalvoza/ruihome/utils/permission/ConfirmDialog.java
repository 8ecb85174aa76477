/*
 * A centered two-button confirmation dialog. Its title, message, button texts and button colors
 * are collected through a Builder before it is shown, then written into the layout's views in
 * initViews. A click on either button sends a fixed action string to the optional listener and
 * then dismisses the dialog. From the time its views are built until onDestroy, the dialog
 * registers itself with the PermissionHelper singleton, which is how the helper avoids opening a
 * second dialog.
 */
package com.dalvoza.ruihome.utils.permission;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.base.BaseDialogFragment;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ConfirmDialog extends BaseDialogFragment {
    /**
     * Optional; when it is null, the buttons only dismiss the dialog.
     */
    private BaseDialogFragment.DialogItemClickListener listener;
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    private String title = "";
    private String message = "";
    private String cancelText = "取消";
    /**
     * These are color resource IDs, not ARGB values: initViews resolves them with
     * ContextCompat.getColor, so a raw color int stored here would be looked up as a resource ID.
     */
    private int cancelColor = R.color.color_0095FF;
    private String confirmText = "确认";
    private int confirmColor = R.color.color_0095FF;

    /**
     * Reports "dialogCancel" with an empty Intent before dismissing, so the listener runs while
     * the dialog is still attached.
     */
    private static final void onCancelClick(ConfirmDialog confirmDialog, View view) {
        BaseDialogFragment.DialogItemClickListener dialogItemClickListener = confirmDialog.listener;
        if (dialogItemClickListener != null) {
            dialogItemClickListener.onDialogItemClick("dialogCancel", new Intent());
        }
        confirmDialog.dismiss();
    }

    /**
     * Same sequence as onCancelClick but with "dialogConfirm", which is the only action
     * PermissionHelper acts on.
     */
    private static final void onConfirmClick(ConfirmDialog confirmDialog, View view) {
        BaseDialogFragment.DialogItemClickListener dialogItemClickListener = confirmDialog.listener;
        if (dialogItemClickListener != null) {
            dialogItemClickListener.onDialogItemClick("dialogConfirm", new Intent());
        }
        confirmDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        // Clears the helper's reference so that its next requestPermissions call may show a new
        // dialog.
        super.onDestroy();
        PermissionHelper.getInstance().setConfirmDialog(null);
    }

    public static final class Builder {
        /**
         * The dialog is created together with the builder, and every setter writes straight into
         * it, so build returns this same instance each time it is called.
         */
        private ConfirmDialog dialog = new ConfirmDialog();

        public final Builder setOnClickListener(BaseDialogFragment.DialogItemClickListener dialogItemClickListener) {
            this.dialog.setListener(dialogItemClickListener);
            return this;
        }

        public final Builder setTitle(String str) {
            this.dialog.setTitle(str);
            return this;
        }

        public final Builder setCancelButton(String str, int color) {
            this.dialog.setCancelText(str);
            this.dialog.setCancelColor(color);
            return this;
        }

        public final Builder setMessage(String str) {
            this.dialog.setMessage(str);
            return this;
        }

        public final Builder setConfirmButton(String str, int color) {
            this.dialog.setConfirmText(str);
            this.dialog.setConfirmColor(color);
            return this;
        }

        public final ConfirmDialog build() {
            return this.dialog;
        }
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_confirm_no_title;
    }

    public final void setListener(BaseDialogFragment.DialogItemClickListener dialogItemClickListener) {
        this.listener = dialogItemClickListener;
    }

    public final void setTitle(String str) {
        this.title = str;
    }

    public final void setMessage(String str) {
        this.message = str;
    }

    public final void setCancelText(String str) {
        this.cancelText = str;
    }

    public final void setCancelColor(int color) {
        this.cancelColor = color;
    }

    public final void setConfirmText(String str) {
        this.confirmText = str;
    }

    public final void setConfirmColor(int color) {
        this.confirmColor = color;
    }

    @Override
    public void initViews(View view) {
        // The views are filled from fields set before show, so setter calls made after this point
        // do not reach views that are already bound.
        setDialogGravity(Gravity.CENTER);
        // The title view is only filled when a title was set
        if (!"".equals(this.title)) {
            ((TextView) view.findViewById(R.id.tvTitle)).setText(this.title);
        }
        ((TextView) view.findViewById(R.id.tvMessage)).setText(this.message);
        TextView cancelView = (TextView) view.findViewById(R.id.tvCancel);
        cancelView.setOnClickListener(clicked -> onCancelClick(this, clicked));
        cancelView.setText(this.cancelText);
        // requireContext throws if the fragment is not attached; here it turns the stored color
        // resource ID into a color.
        cancelView.setTextColor(ContextCompat.getColor(requireContext(), this.cancelColor));
        TextView confirmView = (TextView) view.findViewById(R.id.tvConfirm);
        confirmView.setOnClickListener(clicked -> onConfirmClick(this, clicked));
        confirmView.setText(this.confirmText);
        confirmView.setTextColor(ContextCompat.getColor(requireContext(), this.confirmColor));
        // Registration happens only once the views exist; onDestroy undoes it.
        PermissionHelper.getInstance().setConfirmDialog(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
