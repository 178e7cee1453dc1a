/*
 * A LinearLayoutManager whose vertical scrolling can be switched off with setScrollEnabled(false).
 * While it is enabled, the decision goes to the superclass.
 */
package com.torreza.callerid.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class CustomLinearLayoutManager extends LinearLayoutManager {
    /**
     * Starts true, so the manager scrolls like a plain LinearLayoutManager until it is disabled.
     */
    private boolean scrollEnabled = true;
    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean flag) {
        this.scrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        //重写RecyclerView的LayoutManager的canScrollVertically()方法
        return scrollEnabled && super.canScrollVertically();
    }
}
