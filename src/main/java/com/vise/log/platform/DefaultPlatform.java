// The one default (Android) platform of com.vise.log.Logger.
package com.vise.log.platform;

public final class DefaultPlatform implements LogPlatform {
    /**
     * Built at class load, so getInstance always returns this one object.
     */
    private static final DefaultPlatform INSTANCE = new DefaultPlatform();

    private DefaultPlatform() {
    }

    public static DefaultPlatform getInstance() {
        return INSTANCE;
    }
}
