// Small working replacement of ViseLog: its log config and the trees that logs are planted in.
package com.vise.log;

import com.vise.log.config.LogConfig;
import com.vise.log.inner.Tree;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ViseLog {
    private static final LogConfig logConfig = new LogConfig();
    private static final List<Tree> forest = new CopyOnWriteArrayList<>();

    private ViseLog() {
    }

    public static LogConfig getLogConfig() {
        return logConfig;
    }

    /**
     * Trees are only stored: this stub has no log methods, so nothing it holds is ever called,
     * unlike ViseLog, which sends its logs to the planted trees.
     */
    public static void plant(Tree tree) {
        forest.add(tree);
    }
}
