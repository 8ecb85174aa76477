// Stand-in for pjsua2's OnCallReplacedParam (a parameter type only).
package org.pjsip.pjsua2;

public class OnCallReplacedParam {}
