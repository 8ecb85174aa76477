package com.dalvoza.ruihome

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.dalvoza.ruihome.utils.AppManager
import com.haoge.easyandroid.EasyAndroid

/**
 * The application: starts EasyAndroid and AppManager and keeps, from the activity callbacks, whether
 * the app is in the foreground, whether the call screen is open and which activity is on top.
 */
class App : Application() {
    /**
     * This is a count rather than a flag. On a switch the next activity starts before the last one
     * stops, so it goes 1, 2, 1 and never reads 0.
     */
    private var startedActivities = 0

    override fun onCreate() {
        super.onCreate()
        EasyAndroid.init(this)
        AppManager.init(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (isCallScreen(activity)) inCall = true
            }

            override fun onActivityStarted(activity: Activity) {
                // The count rises before the check, so any start means foreground.
                isInForeground = ++startedActivities > 0
            }

            override fun onActivityResumed(activity: Activity) {
                currentActivityName = activity.javaClass.name
            }

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {
                // Clamped at zero, so a stop without a matching start cannot push the count
                // negative.
                startedActivities = maxOf(0, startedActivities - 1)
                isInForeground = startedActivities > 0
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {
                if (isCallScreen(activity)) inCall = false
                // This clears only when the destroyed activity's class is the one last resumed. It
                // compares by class name, so two instances of one class share it.
                if (currentActivityName == activity.javaClass.name) currentActivityName = null
            }
        })
    }

    /**
     * Matched by simple name only, so a class with this name in any package counts.
     */
    private fun isCallScreen(activity: Activity) = activity.javaClass.simpleName == "InCallActivity"

    companion object {
        /** Whether the SIP account is registered (set by the registration listener). */
        var CURRENT_STATUS = false

        /** True while at least one activity of the app is started. */
        var isInForeground = false
            private set

        /** True while the call screen exists. */
        var inCall = false
            private set

        fun isInCall() = inCall

        /** Class name of the activity last resumed, null once it is destroyed. */
        var currentActivityName: String? = null
            private set
    }
}
