/*
 * A centered, transparent TextView that counts elapsed seconds upward and shows them as minutes
 * and seconds. Its text color comes from the timerTextColor attribute when inflated with
 * attributes, and is white otherwise. An inner Handler posts itself once a second on the creating
 * thread, raising the count and rewriting the text. startTimer and stopTimer both reset the count
 * to zero.
 */
package com.dalvoza.ruihome.views;

import android.content.Context;
import android.graphics.Color;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.dalvoza.ruihome.R;

public class DigitalTimer extends TextView {
    private String hours;
    private String minutes;
    private String seconds;
    private int temp = 0;
    private DigitalTicker ticker;
    /**
     * Must hold its final value before initView runs, since initView applies it; that is why the
     * two-argument constructor reads the attribute first.
     */
    private int textColor = Color.WHITE;

    public DigitalTimer(Context context) {
        super(context);
        initView();
    }

    public DigitalTimer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.DigitalTimer);
        // The default is white when the attribute is absent, as with the one-argument constructor.
        this.textColor = attributes.getColor(R.styleable.DigitalTimer_timerTextColor, Color.WHITE);
        // Returns the TypedArray to the framework's pool; it must not be read after this.
        attributes.recycle();
        initView();
    }

    private void initView() {
        setTextColor(this.textColor);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.TRANSPARENT);
        // The no-argument Handler binds to the Looper of the constructing thread, so each tick and
        // setText run on that thread.
        this.ticker = new DigitalTicker();
    }

    public void startTimer() {
        this.ticker.start();
    }

    public void stopTimer() {
        Log.e("de", "当前计时时长----->" + getText().toString());
        this.ticker.stop();
    }

    class DigitalTicker extends Handler implements Runnable {
        /**
         * Set back to 0 on every start and stop; the first tick raises it to 1.
         */
        private int elapsedSeconds = 0;

        DigitalTicker() {
        }

        public void start() {
            // Clearing first removes any pending tick, so a second start begins again from zero
            // instead of running a second tick chain.
            stop();
            postDelayed(this, 1000);
        }

        public void stop() {
            this.elapsedSeconds = 0;
            removeCallbacks(this);
        }

        @Override
        public void run() {
            int total = this.elapsedSeconds + 1;
            this.elapsedSeconds = total;
            int hourValue = total / 3600;
            int minuteValue = (total % 3600) / 60;
            // For example, after 75 ticks: 75 % 3600 / 60 gives 1 minute and 75 % 60 gives 15
            // seconds, shown as "01:15".
            int secondValue = total % 60;
            String secondText = String.valueOf(secondValue);
            if (secondValue < 10) {
                StringBuilder secondBuilder = new StringBuilder();
                secondBuilder.append("0");
                secondBuilder.append(secondValue);
                secondText = secondBuilder.toString();
            }
            DigitalTimer.this.seconds = secondText;
            String minuteText = String.valueOf(minuteValue);
            if (minuteValue < 10) {
                StringBuilder minuteBuilder = new StringBuilder();
                minuteBuilder.append("0");
                minuteBuilder.append(minuteValue);
                minuteText = minuteBuilder.toString();
            }
            DigitalTimer.this.minutes = minuteText;
            String hourText = String.valueOf(hourValue);
            if (hourValue < 10) {
                StringBuilder hourBuilder = new StringBuilder();
                hourBuilder.append("0");
                hourBuilder.append(hourValue);
                hourText = hourBuilder.toString();
            }
            DigitalTimer.this.hours = hourText;
            DigitalTimer.this.setText(String.format("%s:%s", DigitalTimer.this.minutes, DigitalTimer.this.seconds));
            // Each tick schedules the next one; the removeCallbacks call in stop ends the chain.
            postDelayed(this, 1000);
        }
    }
}
