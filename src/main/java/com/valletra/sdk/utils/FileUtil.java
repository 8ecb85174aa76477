/*
 * Helpers for creating parent folders, copying streams and files, and rotating pjsip log output.
 * deleteTimeOutFile ties them together: it moves a recent cache file's contents into a per-day log
 * through copyFile and writeFile, and it empties the cache. It then deletes each other file in the
 * directory whose age in calendar days from DateUtil reaches the limit. makeDirs relies on
 * getFolderName to find the parent directory before a file is opened for writing.
 */
package com.valletra.sdk.utils;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class FileUtil {

    private static final String LOG_CACHE_NAME = "cache";

    public static boolean makeDirs(String path) {
        // Only the parent folder is created: for /a/b/c.txt this makes /a/b, and a path with no
        // separator returns false.
        String folderName = getFolderName(path);
        if (TextUtils.isEmpty(folderName)) {
            return false;
        }
        File folder = new File(folderName);
        if (folder.exists() && folder.isDirectory()) {
            return true;
        }
        return folder.mkdirs();
    }

    public static String getFolderName(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            // Null or empty input is returned unchanged.
            return filePath;
        }
        int lastIndexStart = filePath.lastIndexOf(File.separator);
        if (lastIndexStart == -1) {
            return "";
        }
        return filePath.substring(0, lastIndexStart);
    }

    /**
     * This String overload appends, while the File overload below overwrites.
     */
    public static boolean writeFile(String filePath, InputStream inputStream) {
        return writeFile(filePath, inputStream, true);
    }

    public static boolean writeFile(File file, InputStream inputStream) {
        return writeFile(file, inputStream, false);
    }

    public static boolean writeFile(String filePath, InputStream inputStream, boolean append) {
        return writeFile(filePath != null ? new File(filePath) : null, inputStream, append);
    }

    public static boolean writeFile(File file, InputStream inputStream, boolean append) {
        OutputStream o = null;
        try {
            // The result is ignored; if the folder cannot be made, opening the stream throws and
            // false is returned.
            makeDirs(file.getAbsolutePath());
            o = new FileOutputStream(file, append);
            byte data[] = new byte[1024];
            int length;
            while ((length = inputStream.read(data)) != -1) {
                o.write(data, 0, length);
            }
            o.flush();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (o != null) {
                    o.close();
                }
                // The input stream is closed here on every path, so the caller hands it over and
                // must not reuse it.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Creates the file if absent and truncates it to zero length; IO errors are printed, not
     * reported.
     */
    public static void clearInfoForFile(String file) {
        File logFile = new File(file);
        try {
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            FileWriter fileWriter = new FileWriter(logFile);
            fileWriter.write("");
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean copyFile(String fromFile, String toFile) {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(fromFile);
            // Goes through the appending overload, so copying into an existing file adds to its
            // end.
            return writeFile(toFile, inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only builds the path baseDirectory/cache; the file itself is not created, and null means the
     * directory could not be made.
     */
    public static File getCacheLogFile(String baseDirectory) {
        File rootFile = new File(baseDirectory);
        if (!rootFile.exists()) {
            if (!rootFile.mkdirs()) {
                return null;
            }
        }
        StringBuffer logFileName = new StringBuffer();
        logFileName.append(LOG_CACHE_NAME);
        return new File(rootFile.getAbsoluteFile() + File.separator + logFileName.toString());
    }

    public static File getLogsFile(String baseDirectory) {
        File rootFile = new File(baseDirectory);
        if (!rootFile.exists()) {
            if (!rootFile.mkdirs()) {
                return null;
            }
        }
        StringBuffer logFileName = new StringBuffer();
        Date nowDate = new Date();
        // One name per calendar day, so all copies made on the same day append to one log.
        logFileName.append("org.pjsip.logs_").append(DateFormat.format("yy-MM-dd", nowDate)).append(".txt");
        return new File(rootFile.getAbsoluteFile() + File.separator + logFileName.toString());
    }

    /**
     * timeOutDays is compared with the age in whole days from DateUtil, so a value of 7 removes
     * files dated seven or more days ago.
     */
    public static void deleteTimeOutFile(String fileDirectory, int timeOutDays) {
        File fileDir = new File(fileDirectory);
        if (fileDir.exists()) {
            File cacheFile = FileUtil.getCacheLogFile(fileDirectory);
            if (cacheFile.exists()) {
                // Cache contents are kept only if written within the last 24 hours; older contents
                // are dropped when the cache is emptied below.
                if (System.currentTimeMillis() - cacheFile.lastModified() <= DateUtils.DAY_IN_MILLIS) {
                    FileUtil.copyFile(cacheFile.getPath(), FileUtil.getLogsFile(fileDirectory).getPath());
                }
                FileUtil.clearInfoForFile(cacheFile.getPath());
            }
            File[] fileList = fileDir.listFiles();
            if (fileList != null && fileList.length > 0) {
                for (File file : fileList) {
                    // The cache file is never deleted here; the clearing above also refreshes its
                    // modification time.
                    if (!file.getName().equals(LOG_CACHE_NAME)) {
                        File absoluteFile = file.getAbsoluteFile();
                        long nowTime = System.currentTimeMillis();
                        // distance is counted in whole days
                        Long distanceTimestamp = DateUtil.getDistanceTimestamp(absoluteFile.lastModified(), nowTime);
                        // A null distance means the date could not be parsed, and the file is
                        // kept.
                        if (null != distanceTimestamp && distanceTimestamp >= timeOutDays) {
                            absoluteFile.delete();
                        }
                    }
                }
            }

        }
    }
}
