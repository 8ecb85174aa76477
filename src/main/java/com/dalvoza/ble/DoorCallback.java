package com.dalvoza.ble;

/**
 * Called synchronously from init(). success is false on a repeated call or a failed check.
 */
public interface DoorCallback {
    /**
     * 初始化结果 回调
     * @param success 是否成功
     * @param message 错误原因
     */
    void onResult(boolean success, String message);
}
