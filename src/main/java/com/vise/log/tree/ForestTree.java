// Hands each log call of com.vise.log.Logger on to every planted tree.
package com.vise.log.tree;

public class ForestTree implements Tree {
    /**
     * setTrees swaps the whole array, so each loop runs over one snapshot. The empty default makes
     * calls do nothing.
     */
    private volatile Tree[] trees = new Tree[0];

    public void setTrees(Tree[] trees) {
        // The array is kept without a copy, so later changes to it reach the loops, and a null
        // array makes every call throw.
        this.trees = trees;
    }

    @Override
    public void debug(Object message) {
        for (Tree tree : trees) {
            tree.debug(message);
        }
    }

    @Override
    public void info(Object message) {
        for (Tree tree : trees) {
            tree.info(message);
        }
    }

    @Override
    public void warn(Object message) {
        for (Tree tree : trees) {
            tree.warn(message);
        }
    }
}
