// Stand-in for pjsua2's VidCodecParam: H.264's default format parameters, keeps what is set.
package org.pjsip.pjsua2;

public class VidCodecParam {
    private CodecFmtpVector decFmtp = new CodecFmtpVector();
    private MediaFormatVideo encFmt = new MediaFormatVideo();

    /**
     * Every instance gets these H.264 entries, where pjsua2 reads each codec's own values.
     */
    VidCodecParam() {
        decFmtp.add(new CodecFmtp("profile-level-id", "42e01e"));
        decFmtp.add(new CodecFmtp("packetization-mode", "1"));
    }

    public CodecFmtpVector getDecFmtp() { return decFmtp; }
    public void setDecFmtp(CodecFmtpVector v) { decFmtp = v; }
    public MediaFormatVideo getEncFmt() { return encFmt; }
    public void setEncFmt(MediaFormatVideo v) { encFmt = v; }
}
