/*
 * Handler that holds its activity only weakly and, for messages with what == 0, calls
 * jumpToPendingCall while the activity still exists.
 */
package com.dalvoza.ruihome.base;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class WeakHandler extends Handler {

  private final WeakReference<BaseMvpActivity> activityRef;

  public WeakHandler(WeakReference<BaseMvpActivity> weakReference) {
    activityRef = weakReference;
  }

  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    BaseMvpActivity baseMvpActivity = activityRef.get();
    // Other what values are ignored, and so is any message that arrives after the activity has
    // been collected.
    if (baseMvpActivity != null && msg.what == 0) {
      baseMvpActivity.jumpToPendingCall();
    }
  }
}
