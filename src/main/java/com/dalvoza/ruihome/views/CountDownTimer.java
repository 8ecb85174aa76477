/*
 * A centered, transparent TextView that counts down from 120 seconds and shows the time left as
 * minutes and seconds followed by a fixed suffix. An inner Handler posts itself once a second on
 * the thread that created the view, lowering its counter and rewriting the text each time.
 * startCountDown and stopCountDown both reset the counter to 120, and the text first changes one
 * second after the start.
 */
package com.dalvoza.ruihome.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class CountDownTimer extends TextView {
    private final int duration = 120;
    private String hours;
    private String minutes;
    private String seconds;
    private int temp = 0;
    private CountDownTicker ticker;

    public CountDownTimer(Context context) {
        super(context);
        initView();
    }

    public CountDownTimer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
    }

    private void initView() {
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.TRANSPARENT);
        // The no-argument Handler binds to the Looper of the constructing thread, so ticks and
        // setText run on that thread.
        this.ticker = new CountDownTicker();
    }

    public void startCountDown() {
        this.ticker.start();
    }

    public void stopCountDown() {
        Log.e("de", "当前计时时长----->" + getText().toString());
        this.ticker.stop();
    }

    class CountDownTicker extends Handler implements Runnable {
        /**
         * Seconds left; every start and stop resets it to 120.
         */
        private int remainingSeconds = 120;

        CountDownTicker() {
        }

        public void start() {
            // Resetting first removes any pending tick, so calling start twice does not make it
            // tick twice a second.
            stop();
            postDelayed(this, 1000);
        }

        public void stop() {
            this.remainingSeconds = 120;
            removeCallbacks(this);
        }

        @Override
        public void run() {
            // Decrements first, then clamps: the first tick shows 119, and at zero it keeps
            // showing 00:00 and re-posting until stopped.
            if (--this.remainingSeconds < 0) {
                this.remainingSeconds = 0;
            }
            int total = this.remainingSeconds;
            int hourValue = total / 3600;
            // For example, 119 seconds gives minute 1 and second 59, shown as "01:59"; values
            // below 10 get a leading zero.
            int minuteValue = (total % 3600) / 60;
            int secondValue = total % 60;
            String secondText = String.valueOf(secondValue);
            if (secondValue < 10) {
                StringBuilder secondBuilder = new StringBuilder();
                secondBuilder.append("0");
                secondBuilder.append(secondValue);
                secondText = secondBuilder.toString();
            }
            CountDownTimer.this.seconds = secondText;
            String minuteText = String.valueOf(minuteValue);
            if (minuteValue < 10) {
                StringBuilder minuteBuilder = new StringBuilder();
                minuteBuilder.append("0");
                minuteBuilder.append(minuteValue);
                minuteText = minuteBuilder.toString();
            }
            CountDownTimer.this.minutes = minuteText;
            String hourText = String.valueOf(hourValue);
            if (hourValue < 10) {
                StringBuilder hourBuilder = new StringBuilder();
                hourBuilder.append("0");
                hourBuilder.append(hourValue);
                hourText = hourBuilder.toString();
            }
            CountDownTimer.this.hours = hourText;
            CountDownTimer.this.setText(String.format("%s:%s后自动挂断", CountDownTimer.this.minutes, CountDownTimer.this.seconds));
            // Each tick schedules the next one, until stop removes the callback.
            postDelayed(this, 1000);
        }
    }
}
