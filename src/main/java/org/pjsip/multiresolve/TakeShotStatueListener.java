/*
 * Callback reporting whether a screenshot was taken, as a boolean.
 */
package org.pjsip.multiresolve;

public interface TakeShotStatueListener{

    void onTakeStatue(boolean taken);
}
