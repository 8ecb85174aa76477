// Stand-in for pjsua2's StreamStat.
package org.pjsip.pjsua2;

public class StreamStat {}
