/*
 * Base for screens that pair with a presenter. onCreate sets the subclass layout, may set up the
 * status-bar helper, attaches the presenter, and records the activity in a static list and in
 * ActivityStack; onDestroy undoes each step. The list is shared by every subclass. When the last
 * live instance is destroyed, downloads are paused, video observers removed, the last-open time
 * saved and the StrategyCache counters and collections reset.
 */
package com.torreza.callerid.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import app.call.util.ActivityStack;
import app.call.util.BasePresenter;
import app.call.util.DensityUtils2;
import app.call.util.DownloadManager;
import app.call.util.StrategyCache;
import app.call.util.ToolbarHelper;
import app.call.util.VideoStatusNotifier;

/**
 * 持有 Presenter 的 Activity 基类
 */
public abstract class BaseActivity<T extends BasePresenter> extends AppCompatActivity {
    /**
     * Static, so it counts live instances across all subclasses; activities not extending this
     * class are never added.
     */
    private static List<Activity> activeActivities = new ArrayList<>();

    public T presenter;
    protected ToolbarHelper immersionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置当前页面layoutResID
        setContentView(getLayoutId());

        // Subclasses return false from shouldInitImmersionBar to skip the status-bar helper. immersionBar then
        // stays null and onDestroy skips it.
        if (shouldInitImmersionBar()) {
            initImmersionBar();
        }
        //获得子类中传递过来的Presenter
        presenter = createPresenter();
        // createPresenter may return null; then nothing is attached and onDestroy skips
        // detachView.
        if (presenter != null) {
            presenter.attachView(this);
        }
        //记录存活的页面
        activeActivities.add(this);
        ActivityStack.put(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        //解绑View
        if (null != presenter) {
            presenter.detachView();
        }
        activeActivities.remove(this);
        if (null != immersionBar) {
            immersionBar.destroy();
        }
        // Runs only when the destroyed activity was the last one in the list.
        if (activeActivities.size() == 0) {
            DownloadManager.getInstance().pauseAllDownloadTask(this);
            VideoStatusNotifier.getInstance().deleteObservers();
            DensityUtils2.saveLastOpenAppTime(this);
            StrategyCache.loadingCount = 0;
            StrategyCache.thumbnailClickCount = 0;
            StrategyCache.pendingKeys.clear();
            StrategyCache.adVideoMap.clear();
        }
        ActivityStack.remove(this);
    }

    protected void initImmersionBar() {
        immersionBar = ToolbarHelper.with(this);
        immersionBar.init();
    }

    /**
     * Layout resource given to setContentView before the status-bar helper and presenter are set up.
     */
    public abstract int getLayoutId();

    protected abstract T createPresenter();

    protected boolean shouldInitImmersionBar() {
        return true;
    }
}
