// Stand-in for pjsua2's CallMediaInfoVector.
package org.pjsip.pjsua2;

public class CallMediaInfoVector extends java.util.ArrayList<CallMediaInfo> {}
