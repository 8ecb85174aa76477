/*
 * Single callback reporting, as a boolean, whether stack initialization succeeded.
 */
package com.valletra.sdk.listener;

/**
 * 初始化回调
 */

public interface InitStackListener {

    void onStackStatus(boolean status);
}
