/*
 * Singleton front for native multi-resolution media features. It keeps store paths, the device
 * number and the camera choice in fields, and passes sizes and settings to native methods. Own
 * video recording goes through one shared MediaOwnRecord. That object is configured in three
 * steps, and the first nonzero result stops the sequence before startRecord. Screenshots first set
 * a store path natively, then take the shot only if that returned zero. Preview start and stop
 * read the native previewing flag, so repeated calls do nothing.
 */
package org.pjsip.multiresolve;

import org.pjsip.mediarecord.MediaOwnRecord;
import org.pjsip.pjsua2.VideoPreview;
import org.pjsip.pjsua2.VideoPreviewOpParam;

public class MediaMultiResolution{

    private final static String TAG = "MultiResolution.java";

    /**
     * Holder idiom: both statics are built when HolderClass is first initialized, on the first
     * with() or getOwnRecord() call. JVM class initialization makes this happen once.
     */
    private static class HolderClass {
        private final static MediaMultiResolution ourInstance = new MediaMultiResolution();
        private static MediaOwnRecord ownRecord = new MediaOwnRecord();

    }

    private MediaMultiResolution() {

    }

    /**
     * Every call returns the same instance.
     */
    public static MediaMultiResolution with() {

        return HolderClass.ourInstance;
    }

    public MediaOwnRecord getOwnRecord() {

        return HolderClass.ownRecord;
    }

    native int multiConfigCallSize(long width, long height);
    native int multiConfigPreviewSize(long width, long height);
    native int multiConfigVideoRecordSize(long width, long height);
    native int multiConfigCamDevice(int id, int direction);
    native int multiConfigDeviceNumber(String deviceNumber);
    native int multiConfigOwnScreenshotStorePath(String tmpDir, MediaOperationListener mediaOptListener);
    native int multiConfigOtherSideScreenshotStorePath(String tmpDir, MediaOperationListener mediaOptListener);

    native int multiHandleUpdateSurfaceHolderIOException();
    native int multiResolutionEnable(boolean enable);
    native int multiSetPreviewingEnable(boolean enable);
    native int multiGetPreviewingEnable();
    native int multiTakeOwnScreenshot(int call_idx, MediaOperationListener mediaOptListener);
    native int multiTakeOtherSideScreenshot(int call_idx, MediaOperationListener mediaOptListener);

    native int multiStartOwnAudRecord(String audStorePath, MediaOperationListener mediaOptListener);
    native int multiStopOwnAudRecord();



    private boolean multiEnable = false;
    private String picRecPath = "";
    private String vidRecPath = "";
    private String audRecPath = "";
    private String deviceNumber = "";

    private String osPicRecPath = "";

    /**
     * Stays -1 until configCamDevice runs. It is read by startOwnVidPreview and startOwnVidRecord,
     * so values set before those calls take effect.
     */
    private int devId = -1;
    private int orient = 1;

    private VideoPreview mVideoPreview = null;

    public void configOwnStorePath(String picRecPath, String vidRecPath, String audRecPath){

        this.picRecPath = picRecPath;
        this.vidRecPath = vidRecPath;
        this.audRecPath = audRecPath;
    }

    public void configOtherSideStorePath(String osPicRecPath, String osVidRecPath){

        this.osPicRecPath = osPicRecPath;
    }

    public void configCallSize(long call_size_width, long call_size_height){

        multiConfigCallSize(call_size_width, call_size_height);
    }

    public void configPreviewSize(long preview_size_width, long preview_size_height){

        multiConfigPreviewSize( preview_size_width, preview_size_height);
    }

    public void configOwnVideoRecordSize(long vid_width, long vid_height){

        multiConfigVideoRecordSize(vid_width, vid_height);
    }

    public void configCamDevice(int id, int direction){

        // The camera choice is stored even while multi-resolution is disabled, so later previews
        // and recordings use it. Native code is told only while multiEnable is true.
        devId = id;
        orient = direction;
        if(multiEnable) {
            multiConfigCamDevice(id, direction);
        }
    }

    public void configDeviceNumForStorageFileNaming(String deviceNumber){

        // A null or empty number is ignored. The previous value stays and native code is not
        // called.
        if(deviceNumber == null || deviceNumber.length() <= 0) return;

        this.deviceNumber = deviceNumber;
        multiConfigDeviceNumber(deviceNumber);
    }

    public void handleUpdateSurfaceHolderIOException(){

        multiHandleUpdateSurfaceHolderIOException();
    }

    public void setMultiEnable(boolean multiEnable){

        this.multiEnable = multiEnable;
        multiResolutionEnable(multiEnable);
    }

    public boolean isMultiEnable(){

        return multiEnable;
    }

    public void startOwnVidPreview() {

        // A native flag of 1 means a preview is already running, so nothing is started twice.
        if (multiGetPreviewingEnable() == 1) return;

        // An existing preview object is reused. Its camera is the devId in force when it was first
        // created, until stopOwnVidPreview clears it.
        if (mVideoPreview == null) {

            mVideoPreview = new VideoPreview(devId);
        }

        VideoPreviewOpParam mpar = new VideoPreviewOpParam();

        mVideoPreview.start(mpar);
        multiSetPreviewingEnable(true);
    }

    public void stopOwnVidPreview() {

        // A flag of 0 means nothing is previewing. The flag is cleared before the preview is
        // stopped and released.
        if (multiGetPreviewingEnable() == 0) return;

        if (mVideoPreview != null) {

            multiSetPreviewingEnable(false);

            mVideoPreview.stop();

            mVideoPreview = null;
        }
    }

    /**
     * Synchronized with stopOwnVidRecord on this instance, so a start and a stop cannot
     * interleave.
     */
    public synchronized void startOwnVidRecord(int call_idx, long call_duration, MediaOperationListener mediaOptListener){

        MediaOwnRecord ownRecord = MediaMultiResolution.with().getOwnRecord();
        if(ownRecord != null) {

            // Store, device, then device number are configured in order. Any nonzero result
            // returns before startRecord.
            if (0 != ownRecord.configRecordStore(vidRecPath, call_idx, call_duration, mediaOptListener)) {
                return;
            }

            if (0 != ownRecord.configRecordDevice(devId, orient, mediaOptListener)) {
                return;
            }

            if (0 != ownRecord.configRecordDeviceNumber(deviceNumber, mediaOptListener)) {
                return;
            }

            ownRecord.startRecord(mediaOptListener);

        }else{

            // ownRecord is created at class load, so this branch only runs if the holder field was
            // set to null.
            mediaOptListener.onStatus(MediaOwnRecord.STATUS_FAILED, "ownRecord is null", "");
        }
    }

    public synchronized void stopOwnVidRecord(){

        MediaOwnRecord ownRecord = MediaMultiResolution.with().getOwnRecord();
        if(ownRecord != null) {

            ownRecord.stopRecord();
        }
    }

    public void startOwnAudRecord(MediaOperationListener mediaOptListener) {

        multiStartOwnAudRecord(audRecPath, mediaOptListener);
    }

    public void stopOwnAudRecord() {

        multiStopOwnAudRecord();
    }

    public void startOtherSideVidRecord(int call_idx, long call_duration){


    }

    public void stopOtherSideVidRecord(){


    }

    public void takeOwnScreenshot(int call_idx, MediaOperationListener mediaOptListener){

        // A nonzero result from setting the store path skips the capture.
        if(0 != multiConfigOwnScreenshotStorePath(picRecPath, mediaOptListener)){
            return;
        }

        multiTakeOwnScreenshot(call_idx, mediaOptListener);
    }

    public void takeOtherSideScreenShot(int call_idx, MediaOperationListener mediaOptListener){

        // Same gate as takeOwnScreenshot, but uses the other-side path from
        // configOtherSideStorePath.
        if(0 != multiConfigOtherSideScreenshotStorePath(osPicRecPath, mediaOptListener)){
            return;
        }

        multiTakeOtherSideScreenshot(call_idx, mediaOptListener);
    }

}
