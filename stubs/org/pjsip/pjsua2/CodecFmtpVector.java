// Stand-in for pjsua2's CodecFmtpVector.
package org.pjsip.pjsua2;

public class CodecFmtpVector extends java.util.ArrayList<CodecFmtp> {}
