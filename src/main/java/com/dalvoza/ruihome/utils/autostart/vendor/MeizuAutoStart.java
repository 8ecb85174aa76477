/*
 * Supplies the Meizu component table for VendorAutoStart. It holds two package##class entries from
 * the same safe package: the smart background activity and the security home activity.
 */
package com.dalvoza.ruihome.utils.autostart.vendor;

import java.util.HashMap;

public class MeizuAutoStart extends VendorAutoStart {
    /**
     * This array is not put in the table, so it is never resolved.
     */
    private static final String[] NULL_COMPONENT = new String[]{ "com.meizu.safe", "null" };
    private static final String[] SMART_BG_COMPONENT = new String[]{ "com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity" };
    private static final String[] HOME_COMPONENT = new String[]{ "com.meizu.safe", "com.meizu.safe.security.HomeActivity" };

    @Override
    public HashMap<String, String> getComponentMap() {
        // Because the table is a HashMap, the keys' names do not fix the order in which
        // findResolvableComponent tries these entries.
        HashMap<String, String> componentHashMap = new HashMap<>();
        componentHashMap.put("AutoStar1", joinComponent(SMART_BG_COMPONENT));
        componentHashMap.put("AutoStar2", joinComponent(HOME_COMPONENT));
        return componentHashMap;
    }
}
