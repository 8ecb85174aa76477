// Small working replacement of BGARefreshLayout's BGANormalRefreshViewHolder: says whether the layout loads more at the end of the list.
package cn.bingoogolapple.refreshlayout;

import android.content.Context;

public class BGANormalRefreshViewHolder {
    private final boolean loadingMoreEnabled;

    /**
     * Unlike the library, this stub ignores the context and builds no refresh views.
     */
    public BGANormalRefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        this.loadingMoreEnabled = isLoadingMoreEnabled;
    }

    public boolean isLoadingMoreEnabled() {
        return loadingMoreEnabled;
    }
}
