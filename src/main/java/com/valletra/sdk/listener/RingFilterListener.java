package com.valletra.sdk.listener;

import com.valletra.sdk.pjsua2.SipCall;

/**
 * 拦截呼入呼出过滤器
 */

public interface RingFilterListener {

    /**
     * 拦截呼入数据
     * @return true 拦截， false 不拦截
     */
    boolean inComingCallRingFilter(SipCall sipCall);

    /**
     * 拦截呼出数据
     * @return  true 拦截， false 不拦截
     */
    boolean outGoingCallRingFilter(SipCall sipCall);
}
