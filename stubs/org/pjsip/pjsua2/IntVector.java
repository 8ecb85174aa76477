// Stand-in for pjsua2's IntVector.
package org.pjsip.pjsua2;

public class IntVector extends java.util.ArrayList<Integer> {}
