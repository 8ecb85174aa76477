package com.dalvoza.ble;

/**
 * Results from notifyOpenResult arrive on the main thread. Scan and setup failures arrive on the
 * thread that detected them.
 */
public interface OpenListener {
    /**
     * 结果 回调
     * @param success 是成功，还是失败
     * @param message 成功或失败的原因
     */
    void onOpen(boolean success, String message);
}
