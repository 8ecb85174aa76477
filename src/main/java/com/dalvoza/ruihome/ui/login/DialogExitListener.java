/*
 * Finishes the welcome activity whenever the exit confirmation dialog reports a click, whatever
 * tag or data it passes.
 */
package com.dalvoza.ruihome.ui.login;

import android.content.Intent;

import com.dalvoza.ruihome.base.BaseDialogFragment;

/**
 * 退出按钮的回调
 */
public final class DialogExitListener implements BaseDialogFragment.DialogItemClickListener {
    final WelcomeAct act;

    DialogExitListener(WelcomeAct act) {
        this.act = act;
    }

    @Override
    public void onDialogItemClick(String tag, Intent data) {
        act.finish();
    }
}
