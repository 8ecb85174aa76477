// Stand-in for pjsua2's OnDtmfDigitParam: a received DTMF digit.
package org.pjsip.pjsua2;

public class OnDtmfDigitParam {
    private final String digit;

    OnDtmfDigitParam(String digit) { this.digit = digit; }
    public String getDigit() { return digit; }
}
