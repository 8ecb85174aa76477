// Stand-in for pjsua2's AuthCredInfoVector.
package org.pjsip.pjsua2;

public class AuthCredInfoVector extends java.util.ArrayList<AuthCredInfo> {}
