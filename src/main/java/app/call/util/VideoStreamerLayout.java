/*
 * Stacks a full-screen VideoPlayerView under a BaseCallView template and presents the pair as one
 * AbstractCallView. Every create method except the background returns null, so the base builds
 * nothing of its own. Text, avatar and animation calls go to the template, and video calls go to
 * the player. stopAnim and onDestroy reach both, also pausing or releasing the video.
 */
package app.call.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.eltaria.internal.view.VideoPlayerView;
import com.sollavex.global.table.Video;

/**
 * The call overlay's screen: the caller video playing full screen, with a call template over it.
 * Texts, avatar, buttons and animations are the template's; the video is this layout's.
 */
public class VideoStreamerLayout extends AbstractCallView {

    private final BaseCallView callView;
    private final RelativeLayout container;
    private final VideoPlayerView playerView;

    public VideoStreamerLayout(Context context, BaseCallView callView) {
        super(context);
        this.callView = callView;
        container = new RelativeLayout(context);
        playerView = new VideoPlayerView(context);
    }

    @Override
    public void setMute(boolean mute) {
        playerView.setMute(mute);
    }

    @Override
    public void setCaller(Video video) {
        playerView.setCaller(video);
    }

    /**
     * The video first, then the template's whole screen on top of it.
     */
    @Override
    public View getContentView() {
        // Emptying the container first lets this be called again without adding the player and the
        // template twice, which would fail because a view may have only one parent.
        container.removeAllViews();
        // Added first, so it is drawn underneath the template.
        addItem(createBackgroundLayout());
        addItem(new ViewHolder(callView.getContentView(), fullScreen()));
        return container;
    }

    @Override
    protected ViewHolder createBackgroundLayout() {
        return new ViewHolder(playerView, fullScreen());
    }

    private static RelativeLayout.LayoutParams fullScreen() {
        // A fresh LayoutParams on each call, so the two children never share one object.
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * The template builds these parts itself.
     */
    @Override
    protected ViewHolder createAvatarLayout() {
        return null;
    }

    @Override
    protected ViewHolder createNumberLayout() {
        return null;
    }

    @Override
    protected ViewHolder createNameLayout() {
        return null;
    }

    @Override
    protected ViewHolder createAnswerButton() {
        return null;
    }

    @Override
    protected ViewHolder createRefuseButton() {
        return null;
    }

    @Override
    protected ViewHolder createButtonRow() {
        return null;
    }

    @Override
    public ViewGroup getContainer() {
        return container;
    }

    @Override
    public ViewGroup getCallContainer() {
        // Returns the template's call container, not the outer one that getContainer returns.
        return callView.getCallContainer();
    }

    @Override
    public AbstractCallView setNumber(String number) {
        callView.setNumber(number);
        // Returns this rather than the template, so chained setters stay on this layout.
        return this;
    }

    @Override
    public AbstractCallView setName(String name) {
        callView.setName(name);
        return this;
    }

    @Override
    public void setAvatar(Bitmap avatarBmp) {
        callView.setAvatar(avatarBmp);
    }

    @Override
    public void setAvatar(Uri avatarUri) {
        callView.setAvatar(avatarUri);
    }

    @Override
    public void startAnim() {
        callView.startAnim();
    }

    @Override
    public void stopAnim() {
        callView.stopAnim();
        playerView.pause();
    }

    @Override
    public void onDestroy() {
        playerView.release();
        callView.onDestroy();
    }

    @Override
    public String getLable() {
        // Name and icon come from the template, so the wrapper is listed like the template it
        // holds.
        return callView.getLable();
    }

    @Override
    public Drawable getIcon() {
        return callView.getIcon();
    }
}
