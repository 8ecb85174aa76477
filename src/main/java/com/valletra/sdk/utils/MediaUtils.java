/*
 * Builds a snapshot image path and picks a raw YUV420 input color format for the first AVC video
 * encoder the device lists. getSupportColorFormat scans MediaCodecList for an encoder supporting
 * H.264 and reads that codec's capabilities. It keeps only four YUV420 layouts and returns the
 * most preferred one, or -1 when none fits.
 */
package com.valletra.sdk.utils;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import com.valletra.sdk.pjsua2.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaUtils {
    private static final String TAG = "MediaUtils";

    public static String getImgUrl(String account, long timeMillis) {
        // A negative time gives an empty path; otherwise, for account 100 and time 1500, the
        // result is /sdcard/examplecorp/100_1500.png.
        if (timeMillis < 0) {
            return "";
        }
        String url;
        File imgFolder = new File("/sdcard/examplecorp/");
        if (!imgFolder.exists()) {
            // mkdir creates only the last folder, so a missing parent makes this fail and return
            // an empty path.
            if (imgFolder.mkdir()) {
                url = "/sdcard/examplecorp/";
            } else {
                return "";
            }
        } else {
            url = "/sdcard/examplecorp/";
        }
        return url + account + "_" + timeMillis + ".png";
    }

    public static int getSupportColorFormat() {
        MediaCodecInfo[] codecInfos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        if (codecInfos == null || codecInfos.length == 0) {
            return -1;
        }
        MediaCodecInfo codecInfo = null;
        // The loop ends as soon as codecInfo is set, so the first matching encoder in list order
        // is used and later ones are never checked.
        for (int i = 0; i < codecInfos.length && codecInfo == null; i++) {
            MediaCodecInfo info = codecInfos[i];
            if (!info.isEncoder()) {
                continue;
            }

            boolean isVideo = false;

            String[] types = info.getSupportedTypes();
            for (int j = 0; j < types.length && !isVideo; j++) {
                if (types[j].equals(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                    isVideo = true;
                }
            }

            if (!isVideo) {
                continue;
            }

            codecInfo = info;
        }

        if (codecInfo == null) {
            return -1;
        }
        Logger.d(TAG, "Found " + codecInfo.getName()
                + " supporting " + MediaFormat.MIMETYPE_VIDEO_AVC);

        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
        Logger.d(TAG, "length-" + capabilities.colorFormats.length + "==" + Arrays.toString(capabilities.colorFormats));

        List<Integer> range = new ArrayList<>();

        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            int colorFormat = capabilities.colorFormats[i];

            // Other formats the codec offers, such as flexible or surface formats, are ignored.
            if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar ||
                    colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar ||
                    colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar ||
                    colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar) {
                Logger.d(TAG, "find colorFormat: " + colorFormat);
                range.add(colorFormat);
            }
        }

        // Preference is fixed by this chain, not by the codec's own order: a codec listing
        // SemiPlanar then Planar yields Planar.
        if (range.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)) {
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        } else if (range.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar)) {
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar;
        } else if (range.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)) {
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        } else if (range.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar)) {
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar;
        } else {
            // -1 is also returned when no AVC encoder exists, so callers must treat it as no
            // usable format.
            return -1;
        }
    }
}
