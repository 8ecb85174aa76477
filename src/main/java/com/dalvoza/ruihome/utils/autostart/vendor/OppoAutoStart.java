/*
 * Supplies the OPPO/ColorOS component table for VendorAutoStart. It holds three startup-app list
 * activities from different security-center packages, each joined into package##class form.
 * findResolvableComponent returns the first of them that resolves and is exported, in HashMap
 * iteration order.
 */
package com.dalvoza.ruihome.utils.autostart.vendor;

import java.util.HashMap;

public class OppoAutoStart extends VendorAutoStart {
	private static final String[] POWER_USAGE_COMPONENT = new String[]{ "com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity" };
	private static final String[] SAFE_CENTER_COMPONENT = new String[]{ "com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity" };
	private static final String[] COLOR_SAFE_COMPONENT = new String[]{ "com.color.safecenter", "com.color.safecenter.permission.startup.StartupAppListActivity" };
	/**
	 * The class name keeps its leading dot exactly as written, and joinComponent copies it
	 * unchanged.
	 */
	private static final String[] OPPO_SAFE_COMPONENT = new String[]{ "com.oppo.safe", ".permission.startup.StartupAppListActivity" };

	@Override
	public HashMap<String, String> getComponentMap() {
		HashMap<String, String> componentHashMap = new HashMap<>();
		componentHashMap.put("AutoStar1", joinComponent(SAFE_CENTER_COMPONENT));
		componentHashMap.put("AutoStar2", joinComponent(COLOR_SAFE_COMPONENT));
		componentHashMap.put("AutoStar3", joinComponent(OPPO_SAFE_COMPONENT));
		return componentHashMap;
	}
}
