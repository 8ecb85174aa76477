package com.valletra.sdk.pjsua2;

import org.pjsip.pjsua2.OnCallReplaceRequestParam;
import org.pjsip.pjsua2.OnCallReplacedParam;
import org.pjsip.pjsua2.OnCallTransferRequestParam;
import org.pjsip.pjsua2.OnCallTransferStatusParam;
import org.pjsip.pjsua2.OnCallTsxStateParam;
import org.pjsip.pjsua2.OnCallTxOfferParam;

/**
 * Callbacks for transfer, replace, transaction and offer events on a call. They mirror the pjsua2
 * Call callbacks of the same names.
 */
public interface TransferCallBack {

    /**
     * Notify application about incoming call transfer request.
     *
     * @param prm
     */
    void onCallTransferRequest(OnCallTransferRequestParam prm);

    /**
     * Notify application of the status of previously sent call transfer
     * request.
     *
     * @param prm
     */
    void onCallTransferStatus(OnCallTransferStatusParam prm);

    /**
     * Called when this call is going to be replaced by another call.
     *
     * @param prm
     */
    void onCallReplaceRequest(OnCallReplaceRequestParam prm);

    /**
     * Called when this call is replacing another call.
     *
     * @param prm
     */
    void onCallReplaced(OnCallReplacedParam prm);

    /**
     * Notify about a transaction state change of the call.
     *
     * @param prm
     */
    void onCallTsxState(OnCallTsxStateParam prm);

    /**
     * Notify about an offer of the call.
     *
     * @param prm
     */
    void onCallTxOffer(OnCallTxOfferParam prm);

}
