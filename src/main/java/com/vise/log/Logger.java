/*
 * Static facade that sends debug, info and warn messages to one ForestTree. plant registers a tree
 * and then gives the forest a fresh array of all trees planted so far.
 */
package com.vise.log;

import com.vise.log.platform.DefaultPlatform;
import com.vise.log.platform.LogPlatform;
import com.vise.log.tree.ForestTree;
import com.vise.log.tree.Tree;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Logger {
    private static final List<Tree> trees = new ArrayList<>();
    private static final Tree forest = new ForestTree();
    private static final DefaultPlatform platform;

    static {
        platform = DefaultPlatform.getInstance();
    }

    private Logger() {
        // Throws even when the constructor is invoked reflectively, so no instance can exist.
        throw new AssertionError("No instances.");
    }

    public static LogPlatform getPlatform() {
        return platform;
    }

    public static void debug(Object msg) {
        forest.debug(msg);
    }

    public static void info(Object message) {
        forest.info(message);
    }

    public static void warn(Object message) {
        forest.warn(message);
    }

    public static void plant(Tree tree) {
        // Null is rejected with a NullPointerException, and the forest is refused so it cannot
        // dispatch to itself. Planting the same tree twice adds it twice.
        Objects.requireNonNull(tree, "tree == null");
        if (tree == forest) {
            throw new IllegalArgumentException("Cannot plant Timber into itself.");
        }
        // Adding and copying share one lock, so two concurrent plant calls cannot leave the forest
        // with an array that lacks either tree.
        synchronized (trees) {
            trees.add(tree);
            // the forest dispatches to a snapshot of all planted trees
            ((ForestTree) forest).setTrees(trees.toArray(new Tree[trees.size()]));
        }
    }
}
