/*
 * Stand-in for com.scwang.smartrefresh.layout.SmartRefreshLayout, which no registry serves. The
 * pull-to-refresh is the support library's SwipeRefreshLayout; load-more is a pull up past the end
 * of the scrolling child (a nested-scrolling view such as a RecyclerView). Each stays busy, and is
 * not started again, until finishRefresh or finishLoadMore.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {
    private OnLoadMoreListener loadMoreListener;
    private boolean loadingMore;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** SwipeRefreshLayout's own OnRefreshListener shadows this one's name inside the class. */
    public SmartRefreshLayout setOnRefreshListener(
            com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        super.setOnRefreshListener(listener == null ? null : () -> listener.onRefresh(this));
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
        return this;
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        if (dyUnconsumed > 0 && !target.canScrollVertically(1)) {
            loadMore();
        }
    }

    private void loadMore() {
        if (loadMoreListener != null && !loadingMore && !isRefreshing()) {
            loadingMore = true;
            loadMoreListener.onLoadMore(this);
        }
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        setRefreshing(false);
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        // Only the busy flag is cleared, since no footer is drawn; the real layout animates its
        // footer away.
        loadingMore = false;
        return this;
    }
}
