/*
 * Declares an empty class with no fields or behaviour.
 */
package com.valletra.sdk.pjsua2;

public class AccountConfigSetting {
}
