// Stand-in for pjsua2's OnCallTransferRequestParam (a parameter type only).
package org.pjsip.pjsua2;

public class OnCallTransferRequestParam {}
