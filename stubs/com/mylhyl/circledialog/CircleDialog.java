// Small working replacement of CircleDialog: its Builder shows an AlertDialog inside a DialogFragment.
package com.mylhyl.circledialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.callback.OnCreateBodyViewListener;
import com.mylhyl.circledialog.params.ButtonParams;

public final class CircleDialog {
    private CircleDialog() {
    }

    public static class Builder {
        private String title, text, positive, negative;
        private int textColor, bodyLayout;
        private boolean cancelable = true, canceledOnTouchOutside = true;
        private float width = 0.9f;
        private View.OnClickListener onPositive, onNegative;
        private ConfigButton configPositive, configNegative;
        private OnCreateBodyViewListener onCreateBodyView;

        public Builder setTitle(String title) { this.title = title; return this; }

        public Builder setText(String text) { this.text = text; return this; }

        public Builder setTextColor(int color) { this.textColor = color; return this; }

        public Builder setCancelable(boolean cancelable) { this.cancelable = cancelable; return this; }

        public Builder setCanceledOnTouchOutside(boolean cancel) { this.canceledOnTouchOutside = cancel; return this; }

        /** Width as a share of the screen width. */
        public Builder setWidth(float width) { this.width = width; return this; }

        public Builder setPositive(String text, View.OnClickListener listener) { positive = text; onPositive = listener; return this; }

        public Builder setNegative(String text, View.OnClickListener listener) { negative = text; onNegative = listener; return this; }

        public Builder configPositive(ConfigButton config) { configPositive = config; return this; }

        public Builder configNegative(ConfigButton config) { configNegative = config; return this; }

        public Builder setBodyView(int layoutRes, OnCreateBodyViewListener listener) { bodyLayout = layoutRes; onCreateBodyView = listener; return this; }

        public DialogFragment show(FragmentManager manager) {
            Shown dialog = new Shown();
            dialog.builder = this;
            dialog.setCancelable(cancelable);
            dialog.show(manager, "circleDialog");
            return dialog;
        }
    }

    public static class Shown extends DialogFragment {
        Builder builder;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (builder == null) { // recreated by the system without its builder
                setShowsDialog(false);
                dismissAllowingStateLoss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Builder b = builder;
            AlertDialog.Builder dialog = new AlertDialog.Builder(requireContext()).setTitle(b.title).setMessage(b.text);
            if (b.bodyLayout != 0) {
                View body = LayoutInflater.from(requireContext()).inflate(b.bodyLayout, null);
                if (b.onCreateBodyView != null) b.onCreateBodyView.onCreateBodyView(body);
                dialog.setView(body);
            }
            if (b.positive != null) dialog.setPositiveButton(b.positive, (d, which) -> click(b.onPositive, d, which));
            if (b.negative != null) dialog.setNegativeButton(b.negative, (d, which) -> click(b.onNegative, d, which));
            AlertDialog shown = dialog.create();
            shown.setCanceledOnTouchOutside(b.canceledOnTouchOutside);
            return shown;
        }

        @Override
        public void onStart() {
            super.onStart();
            AlertDialog dialog = (AlertDialog) getDialog();
            if (dialog == null) return;
            dialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * builder.width), ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null && builder.textColor != 0) message.setTextColor(builder.textColor);
            configure(dialog.getButton(DialogInterface.BUTTON_POSITIVE), builder.configPositive);
            configure(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), builder.configNegative);
        }

        private static void click(View.OnClickListener listener, DialogInterface dialog, int which) {
            if (listener != null) listener.onClick(((AlertDialog) dialog).getButton(which));
        }

        private static void configure(Button button, ConfigButton config) {
            if (button == null || config == null) return;
            ButtonParams params = new ButtonParams();
            config.onConfig(params);
            // This stub applies only the height and text colour, while the library's ButtonParams
            // carries more settings, such as text size and background colour, and applies them to
            // the button.
            if (params.height > 0) button.setHeight(params.height);
            if (params.textColor != 0) button.setTextColor(params.textColor);
        }
    }
}
