/*
 * Holds one process-wide ISipCore, built lazily by init from the Application and handed out by
 * getDefault; clearing it lets the next init build a fresh SipManager.
 */
package com.valletra.sdk;

import android.app.Application;

import com.valletra.sdk.pjsua2.ISipCore;
import com.valletra.sdk.pjsua2.Logger;
import com.valletra.sdk.pjsua2.SipManager;

public class SipStackHandler {

	private static final String TAG = "SipStackHandler";

	private volatile static ISipCore mDefaultSipManager;

	public static void clearDefaultSipManager() {
		mDefaultSipManager = null;
	}

	public static ISipCore getDefault() {
		if (null == mDefaultSipManager) {
			Logger.e(TAG, "please init first");
		}
		return mDefaultSipManager;
	}

	public static ISipCore init(Application application) {
		// Double-checked locking on the volatile field means concurrent init calls create only one
		// SipManager.
		if (mDefaultSipManager == null) {
			synchronized (SipStackHandler.class) {
				if (mDefaultSipManager == null) {
					mDefaultSipManager = new SipManager(application);
				}
			}
		}
		return mDefaultSipManager;
	}
}
