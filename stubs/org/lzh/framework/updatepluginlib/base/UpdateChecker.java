// Small working replacement of UpdatePlugin's UpdateChecker: decides whether an Update is newer than the installed app.
package org.lzh.framework.updatepluginlib.base;

import org.lzh.framework.updatepluginlib.model.Update;

public abstract class UpdateChecker {
    public abstract boolean check(Update update) throws Exception;
}
