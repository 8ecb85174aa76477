// Small working replacement of BGARefreshLayout: pull to refresh through androidx SwipeRefreshLayout, load more when its RecyclerView reaches the end of the list.
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class BGARefreshLayout extends SwipeRefreshLayout {
    private BGARefreshLayoutDelegate delegate;
    private BGANormalRefreshViewHolder refreshViewHolder;
    private boolean loadingMore;

    public interface BGARefreshLayoutDelegate {
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

        /** @return false when there is nothing more to load, which ends the loading-more state at once */
        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
    }

    public BGARefreshLayout(Context context) {
        this(context, null);
    }

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(() -> {
            if (delegate != null) delegate.onBGARefreshLayoutBeginRefreshing(this);
            else setRefreshing(false);
        });
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
        this.delegate = delegate;
    }

    public void setRefreshViewHolder(BGANormalRefreshViewHolder refreshViewHolder) {
        this.refreshViewHolder = refreshViewHolder;
    }

    public void endRefreshing() {
        setRefreshing(false);
    }

    /**
     * In this stub, ending (and beginning) a load only toggles the flag that blocks another load,
     * and no view is shown or hidden, unlike BGARefreshLayout, which shows its load-more footer
     * view while loading more.
     */
    public void endLoadingMore() {
        loadingMore = false;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        RecyclerView list = findList(child);
        if (list != null) list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && !recyclerView.canScrollVertically(1)) beginLoadingMore();
            }
        });
    }

    private void beginLoadingMore() {
        if (loadingMore || isRefreshing() || delegate == null || refreshViewHolder == null || !refreshViewHolder.isLoadingMoreEnabled()) return;
        loadingMore = delegate.onBGARefreshLayoutBeginLoadingMore(this);
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
