// Stand-in for pjsua2's OnCallTxOfferParam (a parameter type only).
package org.pjsip.pjsua2;

public class OnCallTxOfferParam {}
