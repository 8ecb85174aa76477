/*
 * Runs submitted Runnables one at a time, in order, on a single background HandlerThread created
 * by the constructor, so the work happens off the caller's thread. Every queue method uses the
 * shared handler and thread fields, and each one does nothing once the thread has stopped. destroy
 * empties the queue, and start does nothing here.
 */
package com.valletra.sdk.pjsua2;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

public abstract class AbstractSipCore implements ISipCore{
    public Application mApp;

    private Handler mHandler;

    private HandlerThread mWorkerThread;

    private static final String TAG = AbstractSipCore.class.getSimpleName();

    public AbstractSipCore(Application app) {
        mApp = app;
        createThread();
    }

    private void createThread() {
        // The thread is named after the runtime subclass. The priority argument is the Android
        // thread priority that the thread applies when it runs. setPriority below sets the
        // separate Java-level priority.
        mWorkerThread = new HandlerThread(getClass().getSimpleName(),
                Process.THREAD_PRIORITY_FOREGROUND);
        mWorkerThread.setPriority(Thread.MAX_PRIORITY);

        mWorkerThread.start();

        // getLooper blocks until the started thread has prepared its looper, so this line must
        // come after start().
        mHandler = new Handler(mWorkerThread.getLooper());
    }

    @Override
    public void dequeueJob(Runnable r) {
        // removeCallbacks matches the Runnable by reference, so only the same instance that was
        // posted is removed.
        if (mHandler != null &&
                mWorkerThread != null && mWorkerThread.isAlive()) {
            mHandler.removeCallbacks(r);
        }
    }

    @Override
    public void destroy() {

        Logger.d(TAG,Log.getStackTraceString(new Throwable("AbstractSipCore destroy")));

        if(mHandler != null)
        {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void enqueueDelayedJob(Runnable r, long delay) {
        if (mHandler != null &&
                mWorkerThread != null && mWorkerThread.isAlive()) {
            mHandler.postDelayed(r, delay);
        }
    }

    @Override
    public void enqueueJob(Runnable r) {
        if (mHandler != null &&
                mWorkerThread != null && mWorkerThread.isAlive()) {
            mHandler.post(r);
        }
    }

    @Override
    public void start() {

    }
}
