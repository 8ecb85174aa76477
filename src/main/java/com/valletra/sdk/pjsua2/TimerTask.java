/*
 * Runs two background jobs: a Timer task that every 30 seconds re-registers the SIP account when
 * its last registration ended with an error, and a daily alarm whose broadcast deletes expired log
 * files. run() starts both and stop() stops both. The Timer is created only in the constructor and
 * stop() cancels it, so run() must not be called again on the same instance, since a cancelled
 * Timer rejects new tasks with IllegalStateException.
 */
package com.valletra.sdk.pjsua2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.valletra.sdk.utils.AlarmUtil;
import com.valletra.sdk.utils.FileUtil;

import java.util.Timer;

public class TimerTask {

    private static final String TAG = "TimerTask";
    private Context mContext;
    private ISipCore iSipCore;
    private Timer mTimer;
    private BroadcastReceiver mAlarmBroadcastReceiver;

    public TimerTask(Context context, ISipCore iSipCore) {
        this.mContext = context;
        this.iSipCore = iSipCore;
        mTimer = new Timer();
    }

    /**
     * The receiver exists only after startAlarm, so it is unregistered only then, while the
     * scheduled alarm is cancelled either way.
     */
    private void cancelAlarm() {
        if (mAlarmBroadcastReceiver != null) {
            mContext.unregisterReceiver(mAlarmBroadcastReceiver);
        }
        AlarmUtil.cancelAlarm(mContext);
    }

    private void startAlarm() {
        IntentFilter intentFilter = new IntentFilter("intent.action.alarm");
        if (mAlarmBroadcastReceiver == null) {
            // Deletes expired log files once a day
            mAlarmBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String directory = SipConfigSetting.with().getLogConfig().getLogFileDir();
                    // TextUtils.isEmpty covers both null and an empty string, so with no log
                    // directory configured nothing is deleted.
                    if(TextUtils.isEmpty(directory)) {
                        return;
                    }
                    FileUtil.deleteTimeOutFile(directory, SipConfigSetting.with().getLogConfig().getCacheDays());
                }
            };
        }
        mContext.registerReceiver(mAlarmBroadcastReceiver, intentFilter);
        AlarmUtil.sendAlarmEveryday(mContext, 23, 55, 0, 0);
    }
    private void startTimer() {
        if (mTimer != null) {
            long delay = 0;
            // Zero delay runs the first check at once, then every 1000 * 30 = 30000 ms.
            long period = 1000 * 30;
            // Re-registers the account periodically while the last registration failed
            mTimer.schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                    // The casts assume the ISipCore given to the constructor is a SipManager and
                    // its account a SipAccountImpl.
                    if (iSipCore != null && ((SipManager) iSipCore).getSipAccount() != null) {
                        SipAccount sipAccount = ((SipManager) iSipCore).getSipAccount();
                        if (!sipAccount.getSipAccountBuilder().isValid()) {
                            return;
                        }

                        // Errors are logged here because an exception escaping run() would end the
                        // Timer thread and stop all later checks.
                        try {
                            // A nonzero regLastErr means the last registration attempt failed,
                            // while zero leaves the account alone.
                            if (((SipAccountImpl) sipAccount).getInfo().getRegLastErr() != 0) {
                                ((SipAccountImpl) sipAccount).setRegister(true);
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, "start timer error", e);
                        }
                    }
                }
            }, delay, period);
        }
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    public void run() {
        startTimer();
        startAlarm();
    }

    public void stop() {
        stopTimer();
        cancelAlarm();
    }

}
