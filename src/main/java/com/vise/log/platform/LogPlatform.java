// The platform that com.vise.log.Logger writes its logs on.
package com.vise.log.platform;

/**
 * Has no methods; Logger only hands out the platform instance.
 */
public interface LogPlatform {
}
