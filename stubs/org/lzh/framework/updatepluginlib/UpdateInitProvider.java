// Part of the small working replacement of UpdatePlugin: started with the app (manifest provider), it keeps the application and the resumed activity for the update dialogs.
package org.lzh.framework.updatepluginlib;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class UpdateInitProvider extends ContentProvider implements Application.ActivityLifecycleCallbacks {
    static Application application;
    private static WeakReference<Activity> resumed = new WeakReference<>(null);

    /** The activity resumed last, while it lives. */
    static Activity topActivity() {
        return resumed.get();
    }

    @Override
    public boolean onCreate() {
        application = (Application) getContext().getApplicationContext();
        application.registerActivityLifecycleCallbacks(this);
        return true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed = new WeakReference<>(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (resumed.get() == activity) resumed.clear();
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override public void onActivityPaused(Activity activity) {}

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return null; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
