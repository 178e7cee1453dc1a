/*
 * A ListView that is its own scroll listener. It calls loadData when scrolling comes to rest with
 * the last row visible. A loading flag blocks repeat calls until the owner calls onLoadComplete,
 * so the owner must call it after every load, successful or not.
 */
package com.sollavex.integralwall.getmoney;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks for the next page when it is scrolled to its last row. One page is asked
 * for at a time: the next request waits for onLoadComplete.
 */
public class PagedListView extends ListView implements AbsListView.OnScrollListener {

    public interface ListViewLoadInterface {
        void loadData();
    }

    private ListViewLoadInterface loadInterface;
    private boolean loading;

    public PagedListView(Context context) {
        super(context);
        // Every constructor registers this as the listener. A later setOnScrollListener call by a
        // user would replace it and stop the paging.
        setOnScrollListener(this);
    }

    public PagedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public PagedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnScrollListener(this);
    }

    public void setListViewLoadInterface(ListViewLoadInterface loadInterface) {
        this.loadInterface = loadInterface;
    }

    /** The page asked for has arrived (or there is none): the next end of the list asks again. */
    public void onLoadComplete() {
        // If the owner never calls this, even after a failed load, loading stays true and no
        // further page is ever asked for.
        loading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Checked only on reaching idle, so a fling triggers at most once, when it stops.
        // getCount() > 0 keeps an empty list from asking. Example: with 20 rows and last visible
        // position 19, 19 equals 20 - 1, so the next page is asked for.
        if (scrollState == SCROLL_STATE_IDLE && !loading && loadInterface != null
                && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
            // Set before calling loadData, so a load that calls onLoadComplete synchronously still
            // leaves the flag cleared.
            loading = true;
            loadInterface.loadData();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
