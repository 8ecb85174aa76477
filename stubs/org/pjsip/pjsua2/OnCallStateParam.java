// Stand-in for pjsua2's OnCallStateParam (a parameter type only).
package org.pjsip.pjsua2;

public class OnCallStateParam {}
