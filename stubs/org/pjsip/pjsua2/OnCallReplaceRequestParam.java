// Stand-in for pjsua2's OnCallReplaceRequestParam (a parameter type only).
package org.pjsip.pjsua2;

public class OnCallReplaceRequestParam {}
