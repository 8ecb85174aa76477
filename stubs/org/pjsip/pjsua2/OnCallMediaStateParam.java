// Stand-in for pjsua2's OnCallMediaStateParam (a parameter type only).
package org.pjsip.pjsua2;

public class OnCallMediaStateParam {}
