package com.valletra.sdk.pjsua2;

/**
 * Codec priorities for Endpoint.codecSetPriority (pjmedia's highest is 255).
 */
public class CodecPriority {
    /**
     * The highest value, so a codec set to it is preferred first.
     */
    public static final int PRIORITY_MAX = 255;
}
