// Missing own class of com.vise.log.Logger2: the one default (Android) platform.
package com.vise.log.platform;

public final class DefaultPlatform implements LogPlatform {
    private static final DefaultPlatform INSTANCE = new DefaultPlatform();

    private DefaultPlatform() {
    }

    public static DefaultPlatform getInstance() {
        return INSTANCE;
    }
}
