// Stand-in for pjsua2's StringVector.
package org.pjsip.pjsua2;

public class StringVector extends java.util.ArrayList<String> {}
