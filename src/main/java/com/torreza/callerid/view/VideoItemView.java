/*
 * Inflates the item_video layout into itself and forwards data binding and window events to a
 * VideoItemPresenter, which receives this view in setPresenter. setPresenter has to be called
 * before initViewId, setVideo or attaching the view to a window, because each of those
 * dereferences the presenter field.
 */
package com.torreza.callerid.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.billion.yishow.R;
import com.sollavex.global.table.Video;

import app.call.util.Logger;
import app.call.util.VideoItemPresenter;

/**
 * Full-size item view that hands data binding and window lifecycle to a VideoItemPresenter.
 */
public class VideoItemView extends FrameLayout {
    private ViewGroup contentView;

    private VideoItemPresenter presenter;
    private View inflatedView;

    public VideoItemView(@NonNull Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Because attachToRoot is true, the layout becomes a child of this view and the returned
        // view is this FrameLayout, so rl_root is looked up inside it.
        inflatedView = LayoutInflater.from(getContext()).inflate(R.layout.item_video, this, true);
        contentView = inflatedView.findViewById(R.id.rl_root);
    }

    public ViewGroup getContentView() {
        return contentView;
    }

    public void setPresenter(VideoItemPresenter presenter) {
        Logger.d("VideoItemView", "setPresenter");
        this.presenter = presenter;
        this.presenter.attachView(this);
    }

    public void initViewId() {
        presenter.initViewId();
    }

    public void setVideo(Video video, boolean loadResource) {
        presenter.bindData(video, loadResource);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detach and visibility changes are passed on after the superclass call, so the presenter
        // receives them once the framework has updated the view.
        presenter.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        presenter.onAttachedToWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        presenter.onWindowVisibilityChanged(visibility);
        Logger.d("VideoItemView", "onWindowVisibilityChanged: " + visibility);
    }
}
