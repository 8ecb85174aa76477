/*
 * Base for per-vendor helpers that locate a system settings activity for auto-start permission.
 * Subclasses only supply a table of package##class strings. resolveComponent splits each string
 * back into a pair, asks the PackageManager to resolve it, and returns the first pair that exists
 * and is exported, or null. createIntent repeats that resolution and wraps the result in a
 * new-task Intent so it can be launched from a non-activity context.
 */
package com.dalvoza.ruihome.utils.autostart.vendor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import java.util.HashMap;
import com.haoge.easyandroid.easy.EasyLog;

public abstract class VendorAutoStart {
    /**
     * 通过组件设置表中的内容查找可用的组件
     * @return 可用的组件
     */
    private String[] findResolvableComponent(Context context, HashMap<String, String> componentTable) {
        for (String component : componentTable.values()) {
            // Each entry needs "##" with text on both sides. For example, "pkg##" splits to a
            // single element, and find[1] then throws.
            String[] find = component.split("##");
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(find[0], find[1]));
            ActivityInfo activityInfo = intent.resolveActivityInfo(
                    context.getPackageManager(),
                    intent.getFlags()
            );
            // Activities that are not exported cannot be started from another app, so they are
            // skipped and the next entry is tried.
            if (activityInfo != null && activityInfo.exported) {
                return find;
            }
        }
        return null;
    }

    /**
     * 各厂商的不同设置表（组件名及对应组件路径对）
     * @return 设置表
     */
    public abstract HashMap<String, String> getComponentMap();

    /**
     * 解析可用设置项，返回可用组件名称
     * @return 可用组件名称
     */
    public String[] resolveComponent(Context context) {
        if (context == null) {
            return null;
        }
        return findResolvableComponent(context, getComponentMap());
    }

    /**
     * 连接组名和路径对
     * @param find 组名和路径对
     * @return 连接组成的字符串
     */
    public String joinComponent(String[] find) {
        return find[0] + "##" + find[1];
    }

    /**
     * 通过组件信息的字符串创建Intent
     * @param context Context
     * @return Intent
     */
    public Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This step needs a resolvable component: when none matches, find is null and the next
        // line throws.
        String[] find = resolveComponent(context);
        intent.setComponent(new ComponentName(find[0], find[1]));
        EasyLog.Companion.getDEFAULT().e("find[0] --> "+ find[0]);
        EasyLog.Companion.getDEFAULT().e("find[1] --> "+ find[1]);
        return intent;
    }
}
