/*
 * Reports registration results for a local account to the listener dispatcher. The account is
 * named by its display name or, when that is empty, by its device IP.
 */
package com.valletra.sdk.pjsua2;

import android.text.TextUtils;

import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.pjsip_status_code;

public class LocalSipAccountImpl extends SipAccountImpl {
    private static final String TAG = "LocalSipAccountImpl";


    public LocalSipAccountImpl(ISipCore core, LocalAccountBuilder builder) {
        super(core, builder);
    }

    @Override
    public void onRegState(OnRegStateParam prm) {
        String localUId;
        if (TextUtils.isEmpty(mSipBuilder.getDisplayName())) {
            localUId = ((LocalAccountBuilder) mSipBuilder).getDeviceIp();
        } else {
            localUId = mSipBuilder.getDisplayName();
        }
        // Success needs status 0, SIP code 200 and a positive expiration. Listeners hear only
        // about transitions, so repeated successes or failures are reported once. Example:
        // success, success, failure yields one onSuccessful and then one onFailed.
        if (prm.getStatus() == 0 && prm.getCode().swigValue() == pjsip_status_code.PJSIP_SC_OK.swigValue() && prm.getExpiration() > 0) {
            if (registerResult != REGISTER_SUCCESS) {
                mSipCore.getListenerDispatcher().processRegistrationState(localUId, prm.getCode().swigValue(), prm.getReason(), true);
            }
            registerResult = REGISTER_SUCCESS;
        } else {
            if (registerResult != REGISTER_FAILURE)
                mSipCore.getListenerDispatcher().processRegistrationState(localUId, prm.getCode().swigValue(), prm.getReason(), false);
            registerResult = REGISTER_FAILURE;
        }
    }
}
