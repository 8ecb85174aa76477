// Small working replacement of UpdatePlugin's FileChecker: hooks that vet the APK file before download and before install.
package org.lzh.framework.updatepluginlib.base;

public abstract class FileChecker {
    /** Asked when the APK file is already there: true installs it without downloading again. */
    protected abstract boolean onCheckBeforeDownload() throws Exception;

    /** Asked after the download; throwing stops the install. */
    protected abstract void onCheckBeforeInstall() throws Exception;

    public final boolean checkBeforeDownload() {
        try {
            return onCheckBeforeDownload();
        } catch (Exception e) {
            return false;
        }
    }

    public final void checkBeforeInstall() throws Exception {
        onCheckBeforeInstall();
    }
}
