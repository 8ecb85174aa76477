// A log output that com.vise.log.Logger plants.
package com.vise.log.tree;

/**
 * Called from whichever thread logs; the message may be any object, including null.
 */
public interface Tree {
    void debug(Object message);

    void info(Object message);

    void warn(Object message);
}
