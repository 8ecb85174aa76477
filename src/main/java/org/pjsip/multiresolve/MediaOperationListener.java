/*
 * Callback reporting a media operation's result code, reason and file path.
 */
package org.pjsip.multiresolve;

public interface MediaOperationListener {

    public void onStatus(int result, String reason, String path);

}
