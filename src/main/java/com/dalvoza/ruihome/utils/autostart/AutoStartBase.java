/*
 * Maps the device maker to a vendor auto-start helper by comparing fixed names with
 * Build.MANUFACTURER, ignoring case. The checks run in order and the first match wins. Each call
 * creates a new helper, and callers must handle null.
 */
package com.dalvoza.ruihome.utils.autostart;

import android.os.Build;

import com.dalvoza.ruihome.utils.autostart.vendor.LetvAutoStart;
import com.dalvoza.ruihome.utils.autostart.vendor.MeizuAutoStart;
import com.dalvoza.ruihome.utils.autostart.vendor.MiuiAutoStart;
import com.dalvoza.ruihome.utils.autostart.vendor.OppoAutoStart;
import com.dalvoza.ruihome.utils.autostart.vendor.VendorAutoStart;

/**
 * Picks the auto-start settings table of the phone's maker (Build.MANUFACTURER); null for makers
 * without one.
 */
public abstract class AutoStartBase {
    public VendorAutoStart getVendorAutoStart() {
        if (isManufacturer("Xiaomi")) return new MiuiAutoStart();
        // Both of these maker names map to the same Letv helper.
        if (isManufacturer("Letv") || isManufacturer("LeMobile")) return new LetvAutoStart();
        if (isManufacturer("Meizu")) return new MeizuAutoStart();
        if (isManufacturer("OPPO")) return new OppoAutoStart();
        return null;
    }

    /**
     * Compares the whole name, not a prefix: "xiaomi" matches "Xiaomi", but "Xiaomi Inc" would
     * not.
     */
    public boolean isManufacturer(String manufacturer) {
        return manufacturer.equalsIgnoreCase(Build.MANUFACTURER);
    }
}
