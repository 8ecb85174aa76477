// Missing own class of com.vise.log.Logger2: a log output that Logger2 plants.
package com.vise.log.tree;

public interface Tree {
    void debug(Object message);

    void info(Object message);

    void warn(Object message);
}
