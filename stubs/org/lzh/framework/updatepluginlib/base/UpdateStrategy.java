// Small working replacement of UpdatePlugin's UpdateStrategy: which dialogs show and whether the APK installs without asking.
package org.lzh.framework.updatepluginlib.base;

import org.lzh.framework.updatepluginlib.model.Update;

public abstract class UpdateStrategy {
    public abstract boolean isShowUpdateDialog(Update update);

    public abstract boolean isShowDownloadDialog();

    public abstract boolean isAutoInstall();
}
