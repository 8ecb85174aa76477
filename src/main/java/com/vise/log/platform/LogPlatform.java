// Missing own class of com.vise.log.Logger2: the platform the logs are written on.
package com.vise.log.platform;

public interface LogPlatform {
}
