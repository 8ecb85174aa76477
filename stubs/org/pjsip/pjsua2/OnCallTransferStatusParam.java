// Stand-in for pjsua2's OnCallTransferStatusParam (a parameter type only).
package org.pjsip.pjsua2;

public class OnCallTransferStatusParam {}
