// Small working replacement of ViseLog's Tree: a place that log lines are written to.
package com.vise.log.inner;

public abstract class Tree {
    protected abstract void log(int priority, String tag, String message);
}
