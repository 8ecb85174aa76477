// The own video recording of MediaMultiResolution; it checks the store path and hands the settings
// to the native engine, which records the camera (feeding PjMediaMuxer).
package org.pjsip.mediarecord;

import org.pjsip.multiresolve.MediaOperationListener;

import java.io.File;

public class MediaOwnRecord {

    // the failure status MediaMultiResolution reports for recording
    public static final int STATUS_FAILED = 300;

    /**
     * Native calls return the engine's status as is.
     */
    native int ownRecordConfigStore(String storePath, int callIdx, long callDuration, MediaOperationListener mediaOptListener);
    native int ownRecordConfigDevice(int id, int direction, MediaOperationListener mediaOptListener);
    native int ownRecordConfigDeviceNumber(String deviceNumber, MediaOperationListener mediaOptListener);
    native int ownRecordStart(MediaOperationListener mediaOptListener);
    native int ownRecordStop();

    /** Returns 0 when the recording may go on; a path that is empty or can't be made a folder fails. */
    public int configRecordStore(String storePath, int callIdx, long callDuration, MediaOperationListener mediaOptListener) {
        File dir = storePath == null ? null : new File(storePath);
        // Null or empty fails; an existing folder passes; otherwise mkdirs must create it, which
        // fails when a file has that name.
        if (dir == null || storePath.isEmpty() || !(dir.isDirectory() || dir.mkdirs())) {
            // The listener is told before returning, so it must not be null here.
            mediaOptListener.onStatus(STATUS_FAILED, "record store path unusable", storePath == null ? "" : storePath);
            return STATUS_FAILED;
        }
        // The native status is returned as is; the path already exists as a folder.
        return ownRecordConfigStore(storePath, callIdx, callDuration, mediaOptListener);
    }

    public int configRecordDevice(int id, int direction, MediaOperationListener mediaOptListener) {
        return ownRecordConfigDevice(id, direction, mediaOptListener);
    }

    public int configRecordDeviceNumber(String deviceNumber, MediaOperationListener mediaOptListener) {
        return ownRecordConfigDeviceNumber(deviceNumber, mediaOptListener);
    }

    public void startRecord(MediaOperationListener mediaOptListener) {
        // The native status is not passed on.
        ownRecordStart(mediaOptListener);
    }

    public void stopRecord() {
        ownRecordStop();
    }
}
