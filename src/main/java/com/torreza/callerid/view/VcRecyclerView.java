/*
 * Calls a LoadMoreListener whenever scrolling comes to rest with the last adapter item visible.
 * The check runs only when the scroll state changes to idle. It asks the layout manager for the
 * last visible position and compares it with the manager's item count minus one.
 */
package com.torreza.callerid.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

/**
 * 添加了LoadMore监听器的RecyclerView
 * 目前只适配GridLayoutManager, LinearLayoutManager 和 StaggeredGridLayoutManager
 */
public class VcRecyclerView extends RecyclerView {

    private LoadMoreListener loadMoreListener;

    public VcRecyclerView(Context context) {
        // Delegates so that the scroll listener is installed exactly once.
        this(context, null);
    }

    public VcRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    private void initScrollListener() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {

                    // Stays -1 for a layout manager of any other type, which then matches only
                    // when the item count is zero.
                    int lastVisibleItemPosition = -1;
                    LayoutManager manager = recyclerView.getLayoutManager();

                    // GridLayoutManager is a subclass of LinearLayoutManager and would also pass
                    // the next check; both branches use findLastVisibleItemPosition.
                    if (manager instanceof GridLayoutManager) {
                        GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
                        lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
                    } else if (manager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
                        lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                    } else if (manager instanceof StaggeredGridLayoutManager) {
                        StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) manager;
                        // Staggered layouts report one last position per span; the largest of them
                        // is the last visible item.
                        int[] lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                        staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
                        lastVisibleItemPosition = findMaxValue(lastPositions);
                    }

                    // Nothing stops repeat calls: each time scrolling stops at the end, loadMore
                    // runs again, so the listener must ignore calls while a load is already
                    // running.
                    if (lastVisibleItemPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                        if (loadMoreListener != null) {
                            loadMoreListener.loadMore();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });
    }

    /**
     * 查找一个数组中最大的数
     *
     * @param array 需要查找的数组
     * @return 返回最大值
     */
    private int findMaxValue(int[] array) {
        // Expects at least one element, one for each span.
        int max = array[0];

        for (int value : array) {
            if (value > max)
                max = value;
        }

        return max;
    }

    public interface LoadMoreListener {

        void loadMore();
    }
}
