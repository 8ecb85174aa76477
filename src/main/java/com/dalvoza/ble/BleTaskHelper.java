/*
 * Schedules delayed Runnables on the main looper and keeps them in a list, so they can be
 * cancelled one at a time or all together on release. It also converts byte arrays to hex text.
 * init must run before postTask or cancelTask, because init creates the Handler.
 */
package com.dalvoza.ble;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

class BleTaskHelper {
    private Handler handler;
    private List<Runnable> pendingTasks = new ArrayList<>(5);
    private Context context;

    /**
     * Each byte is masked to 0–255 and written as two lowercase hex digits, so {0x0A, -1} gives
     * "0aff". Null or empty input returns null rather than an empty string.
     */
    String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder("");
        if (data == null || data.length <= 0) {
            return null;
        }

        for (int i = 0; i < data.length; i++) {
            int t = data[i] & 0xFF;
            String temp = Integer.toHexString(t);
            if (temp.length() < 2) {
                sb.append(0);
            }
            sb.append(temp);
        }
        return sb.toString();
    }

    void init(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        pendingTasks = new ArrayList<>(5);
    }
    void cancelTask(Runnable task) {
        if (task == null) {
            return;
        }
        pendingTasks.remove(task);
        handler.removeCallbacks(task);
    }

    void postTask(Runnable task, long delay) {
        // Removing the task before adding it keeps one list entry per Runnable when the same task
        // is posted again.
        pendingTasks.remove(task);
        pendingTasks.add(task);
        handler.postDelayed(task, delay);
    }

    void release() {
        // Callbacks are removed only when the list holds tasks, but the handler and context
        // references are dropped in every case.
        if (handler != null) {
            // 如果有一些扫描/链接任务还没处理完的话，就终止它们
            if (pendingTasks != null && pendingTasks.size() > 0) {
                for (Runnable task : pendingTasks) {
                    handler.removeCallbacks(task);
                }
                pendingTasks.clear();
                pendingTasks = null;
                handler.removeCallbacksAndMessages(null);
            }
        }
        handler = null;
        context = null;
    }
}
