// Stand-in for pjsua2's Media.
package org.pjsip.pjsua2;

public class Media {}
