// Stand-in for pjsua2's IpChangeParam.
package org.pjsip.pjsua2;

public class IpChangeParam {}
