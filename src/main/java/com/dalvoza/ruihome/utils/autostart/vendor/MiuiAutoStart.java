/*
 * Supplies the MIUI component table for VendorAutoStart with a single entry, the security center's
 * auto-start management activity. With only one entry, resolution returns either that pair or
 * null.
 */
package com.dalvoza.ruihome.utils.autostart.vendor;

import java.util.HashMap;

public class MiuiAutoStart extends VendorAutoStart {
    private static final String[] POWERKEEPER_COMPONENT = new String[]{ "com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity" };
    private static final String[] SECURITY_COMPONENT = new String[]{ "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity" };

    @Override
    public HashMap<String, String> getComponentMap() {
        HashMap<String, String> componentHashMap = new HashMap<>();
        componentHashMap.put("AutoStar1", joinComponent(SECURITY_COMPONENT));
        return componentHashMap;
    }
}
