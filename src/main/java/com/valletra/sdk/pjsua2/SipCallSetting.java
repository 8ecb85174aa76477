/*
 * Empty placeholder class for per-call settings, with no fields or behavior.
 */
package com.valletra.sdk.pjsua2;

public class SipCallSetting {
}
