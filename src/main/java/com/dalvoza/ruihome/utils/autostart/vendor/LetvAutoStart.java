/*
 * Supplies the auto-start component table that VendorAutoStart searches on Letv devices. The table
 * holds one entry, the autoboot management activity, stored as a package##class string built by
 * joinComponent.
 */
package com.dalvoza.ruihome.utils.autostart.vendor;

import java.util.HashMap;

public class LetvAutoStart extends VendorAutoStart {
    private static final String[] BACKGROUND_COMPONENT = new String[]{ "com.letv.android.letvsafe", "com.letv.android.letvsafe.BackgroundAppManageActivity" };
    private static final String[] AUTOBOOT_COMPONENT = new String[]{ "com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity" };

    @Override
    public HashMap<String, String> getComponentMap() {
        HashMap<String, String> componentHashMap = new HashMap<>();
        componentHashMap.put("AutoStar1", joinComponent(AUTOBOOT_COMPONENT));
        return componentHashMap;
    }
}
