/*
 * Shows three options at the bottom of the screen and reports the chosen call type to a
 * CallOptionListener. The listener is fixed at construction and may be null, in which case the
 * buttons only close the dialog. The views are wired in onCreate, so the listeners exist only once
 * the dialog has been shown.
 */
package com.dalvoza.ruihome.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.dalvoza.ruihome.R;

/**
 * Bottom dialog asking how to call: video, voice, or cancel; each choice closes it.
 */
public class CallOptionDialog extends Dialog {
    public interface CallOptionListener {
        void videoCall();

        void audioCall();
    }

    private final CallOptionListener listener;

    public CallOptionDialog(Context context, int theme, CallOptionListener listener) {
        super(context, theme);
        this.listener = listener;
        // A tap outside also dismisses the dialog, but it calls neither listener method.
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_call_option);
        // getWindow can return null, and then the styling is skipped.
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.LDialogBottomAnimation);
            window.setGravity(Gravity.BOTTOM);
            // Full width and content height, so the options span the bottom edge.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        findViewById(R.id.tvVideoCall).setOnClickListener(v -> {
            // Dismisses before calling the listener, so the dialog is already closing when the
            // listener runs.
            dismiss();
            if (listener != null) listener.videoCall();
        });
        findViewById(R.id.tvAudioCall).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.audioCall();
        });
        findViewById(R.id.tvCancel).setOnClickListener(v -> dismiss());
    }
}
