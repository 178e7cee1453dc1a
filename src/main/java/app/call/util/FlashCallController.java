/*
 * Shows a full-screen caller overlay as a system window. show() picks a video and template, wraps
 * them in a VideoStreamerLayout inside a ViewContainer, fills in contact details and adds the
 * container through WindowManager. Answer and refuse from the call view come back here; each is
 * acted on once per showing and passed to DefaultCallHandler. removePoppedViewAndClear tears down
 * and resets those guards. It runs from the close text, the back key or outside callers. Shared
 * CallTimeRecorder.callDurations gets a start time in show() and the elapsed time at teardown.
 */
package app.call.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltaria.internal.apperance.VideoBaseFactory;
import com.eltaria.view.ViewContainer;
import com.sollavex.global.GlobalApplication;
import com.sollavex.global.table.Video;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Random;

public class FlashCallController implements ViewContainer.KeyEventHandler, CallActionHandler {

    private WindowManager windowManager;
    /**
     * Non-null from the end of show() until teardown; removePoppedViewAndClear treats null as
     * already torn down.
     */
    private ViewContainer container;
    private String phoneNumber;
    private Context context;
    private AbstractCallView callView;

    private ViewDismissListener dismissListener;
    private boolean isNewApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    private TextView closeButton;
    private MediaPlayer mediaPlayer;
    private int retryDelayMs = 300;

    /**
     * The number may be empty or null; show() then uses the default template and video and skips
     * the contact lookup.
     */
    public FlashCallController(Context context, String phoneNumber) {
        this.context = context;
        this.phoneNumber = phoneNumber;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void setViewDismissHandler(ViewDismissListener listener) {
        dismissListener = listener;
    }

    public void show() {
        // Closed again by ActivityStack.closeEmptyActivity in removePoppedViewAndClear.
        EmptyActivityStarter.startEmptyActivity(context);

        if (container != null) {
            // A second show() removes the window left by the previous one before building a new
            // one.
            windowManager.removeViewImmediate(container);
        }

        // Measures how long building and adding the overlay takes; reported near the end.
        long startTime = System.currentTimeMillis();

        BaseCallView baseCallView;
        Video video = null;
        ViewContainer callContainer = new ViewContainer(context);
        if (!TextUtils.isEmpty(phoneNumber)) {
            // Showing again for the same number overwrites the earlier start time.
            CallTimeRecorder.callDurations.put(phoneNumber, System.currentTimeMillis());
            List<Video> videos = VideoUtils.getVideos(context);
            // Picks one video at random; the list must not be empty, since Random.nextInt needs a
            // positive bound.
            video = videos.get(new Random().nextInt(videos.size()));
            video.setSound(false);

            int videoTemplate = TemplateUtils.getVideoTemplate(context);

            baseCallView = VideoBaseFactory.getVideoBase(context, this, videoTemplate);

            Logger.i("FlashViewController", "正在设置：  　　local:" + video.getLocal() + "    videopath:   " + video.getVideoPath());
        } else {
            baseCallView = VideoBaseFactory.getVideoBase(context, this, VideoBaseFactory.TEMPLATE_TYPE.DEFAULT);

            video = createDefaultVideo();
        }

        // Every later call in show() and teardown goes to this wrapper, not to baseCallView
        // directly.
        callView = new VideoStreamerLayout(context, baseCallView);
        callView.setMute(true);
        callView.setCaller(video);
        StatTracker.event("caller_phone_callres");

        View callLayout = callView.getContentView();
        callLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        callContainer.addView(callLayout);

        closeButton = new TextView(context);
        closeButton.setText(R.string.close_flash_view);
        closeButton.setTextSize(14);
        closeButton.setPadding(DensityUtils2.dp2px(10), 0, DensityUtils2.dp2px(4), 0);
        closeButton.setTextColor(Color.parseColor("#3F84F6"));
        closeButton.setBackground(context.getResources().getDrawable(R.drawable.flash_view_close_image_bg));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils2.dp2px(35));
        params.setMargins(0, DensityUtils2.dp2px(68), 0, 0);
        closeButton.setGravity(Gravity.CENTER);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(params);
        // Hidden until showCloseButtonDelayed shows it and attaches its click listener.
        closeButton.setVisibility(View.GONE);
        callContainer.addView(closeButton);

        container = callContainer;

        // The animation and caller details are set before the window is added, so its first frame
        // already shows them.
        callView.startAnim();
        updateCallerInfo();

        // Sends the container's key events to onKeyEvent; teardown clears this again.
        container.setKeyEventHandler(this);
        windowManager.addView(container, createWindowLayoutParams());

        long time = System.currentTimeMillis() - startTime;

        // Times under 10 ms are sent as they are; longer ones are rounded down to a multiple of
        // 10, so 137 ms is sent as 130.
        StatTracker.event("caller_phone_restime", new StatParameter("caller_phone_restime", time < 10 ? time : (time / 10 * 10)));

        showCloseButtonDelayed();

        StatTracker.event("caller_page_show");
    }

    /**
     * Used when there is no number. The photo URL holds a drawable id as text; both video strings
     * use the android.resource scheme, one by raw resource name and one by numeric id.
     */
    private Video createDefaultVideo() {
        Video video = new Video();
        video.setPhoto_url(String.valueOf(R.drawable.bg_default_call_preivew));
        video.setVideo_url("android.resource://" + context.getPackageName() + "/raw/video_heart");
        video.setVideoPath("android.resource://" + context.getPackageName() + "/" + R.raw.video_heart);
        video.setId(VideoUtils.getDefaultVideoId());
        video.setLocal(1);

        return video;
    }

    private void updateCallerInfo() {
        loadContactInfo();
    }

    private void loadContactInfo() {
        // Without a number nothing is set, and the view keeps the text its layouts start with.
        if (!StringUtils2.isEmpty(phoneNumber)) {
            callView.setNumber(AppUtils3.formatPhoneNumber(phoneNumber));
            SimpleContact contact = ContactRepository.getContact(phoneNumber);
            // No stored contact: the unknown-number string and the ic_original avatar.
            if (contact == null) {
                callView.setName(GlobalApplication.get().getResources().getString(R.string.calling_unknown_number));
                callView.setAvatar(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_original));
            } else {
                // A contact with an empty name also shows the unknown-number string.
                callView.setName(StringUtils2.isEmpty(contact.getName()) ? GlobalApplication.get().getResources().getString(R.string.calling_unknown_number) : contact.getName());
                // Avatar order of preference: header bitmap, then header URI, then ic_original.
                if (contact.getHeader() != null) {

                    callView.setAvatar(contact.getHeader());
                } else if (contact.getHeaderUri() != null) {

                    callView.setAvatar(contact.getHeaderUri());
                } else {

                    callView.setAvatar(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_original));
                }
            }
        }
    }

    private void showCloseButtonDelayed() {
        // Runs on the main thread after 5 * 1000 = 5000 ms. The click listener is attached only
        // then, so the close text cannot be tapped before it shows.
        ThreadUtils.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                closeButton.setVisibility(View.VISIBLE);
                closeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        StatTracker.event("caller_page_close");

                        removePoppedViewAndClear();
                    }
                });
            }
        }, 5 * 1000);
    }

    public void removePoppedViewAndClear() {
        // Only the first teardown after show() finds the overlay and turns the stored start time
        // into the duration; a later one (the close text, then the end of the call) leaves it.
        if (container == null) {
            return;
        }
        // For example, a stored start of 1,000,000 and a current time of 1,012,500 store 12,500
        // ms.
        if (!TextUtils.isEmpty(phoneNumber))
            CallTimeRecorder.callDurations.put(phoneNumber, System.currentTimeMillis() - CallTimeRecorder.callDurations.get(phoneNumber));

        if (callView != null) {
            callView.stopAnim();
            callView.onDestroy();
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (windowManager != null && container != null) {
            windowManager.removeViewImmediate(container);
        }
        // The listener runs after the window is removed but before container is cleared.
        if (dismissListener != null) {
            dismissListener.onViewDismiss();
        }
        if (container != null) {
            container.setKeyEventHandler(null);
            container = null;
        }

        ActivityStack.closeEmptyActivity();

        // Resets the once-only guards so the next showing can answer and refuse again.
        refuseCount = 0;
        answerCount = 0;
    }

    @Override
    public void onKeyEvent(KeyEvent event) {
        // Only the key release triggers teardown, so one back press closes the overlay once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            removePoppedViewAndClear();
        }
    }

    /**
     * Taps after the first are ignored until teardown resets this to 0; refuseCount works the same
     * way.
     */
    int answerCount;

    @Override
    public void answer() {
        if (answerCount > 0) {
            return;
        }
        answerCount++;

        DefaultCallHandler.getInstance(context).answer();

        StatTracker.event("caller_page_answer");
    }

    int refuseCount;

    @Override
    public void refuse() {
        if (refuseCount > 0) {
            return;
        }
        refuseCount++;

        DefaultCallHandler.getInstance(context).refuse();

        // On one device brand, matched on Build.BRAND ignoring case, at API 23 exactly, the call
        // is also ended through FlashCallManager.
        if ("oppo".equalsIgnoreCase(Build.BRAND) && Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            FlashCallManager.getInstance(context).endCall();
        }

        StatTracker.event("caller_page_pass");
    }

    public WindowManager.LayoutParams createWindowLayoutParams() {

        // API 26 and later use TYPE_APPLICATION_OVERLAY; older releases use TYPE_SYSTEM_ERROR.
        int sysWindowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        WindowManager.LayoutParams winParams = new WindowManager.LayoutParams();
        winParams.format = PixelFormat.RGBA_8888;
        winParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        winParams.type = sysWindowType;
        // Full screen, drawn over the lock screen and past the screen limits, and not focusable,
        // so input focus stays with other windows.
        winParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        winParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        winParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        return winParams;

    }

    /**
     * A path that does not exist returns without touching the player. The source loops on the
     * music stream, prepare() blocks the calling thread, and on an IOException the player stays
     * allocated until teardown.
     */
    public void playAudio(String path) {
        File file = new File(path);
        if (!file.exists())
            return;
        // One player is reused until removePoppedViewAndClear releases it and sets it to null; a
        // reused one is reset before it takes the new source.
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();
        else
            mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
            LogUtils.i("播放音频成功");

        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.i("播放音频错误:" + e.getMessage());
        }
    }

    /**
     * Called once per teardown that finds the overlay attached, after the window is removed.
     */
    public interface ViewDismissListener {

        void onViewDismiss();
    }
}
