/*
 * Process-wide singleton that asks a vendor-specific helper, obtained from its base class, whether
 * an auto-start settings screen can be resolved on this device, and opens that screen. getInstance
 * must run first because it stores the application context that isAvailable and openSettings read.
 * Each call to getInstance overwrites that stored context.
 */
package com.dalvoza.ruihome.utils.autostart;

import android.content.Context;
import android.content.Intent;

import com.dalvoza.ruihome.utils.autostart.vendor.VendorAutoStart;

public class AutoStartManager extends AutoStartBase {
    private String[] resolvedComponent = null;
    private static Context appContext = null;

    /**
     * The holder class is loaded only on the first getInstance call, so the instance is created
     * lazily and exactly once.
     */
    private static class Holder {
        static AutoStartManager INSTANCE = new AutoStartManager();
    }

    private AutoStartManager() {
    }

    public static AutoStartManager getInstance(Context context) {
        appContext = context.getApplicationContext();
        return Holder.INSTANCE;
    }

    public boolean isAvailable() {
        VendorAutoStart vendor = getVendorAutoStart();
        if (vendor != null) {
            this.resolvedComponent = vendor.resolveComponent(appContext);
        }
        return this.resolvedComponent != null;
    }

    public boolean isSupported() {
        return (isAvailable()) && !isManufacturer("OPPO") && !isManufacturer("samsung") && !isManufacturer("OnePlus");
    }

    public void openSettings() {
        VendorAutoStart vendor = getVendorAutoStart();
        // A vendor helper must exist here, because vendor is used without a null check;
        // isSupported is the guard to call first.
        Intent intent = vendor.createIntent(appContext);
        appContext.startActivity(intent);
    }
}
