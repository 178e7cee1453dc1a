/*
 * Checks seven special permissions, lists them as rows and, when the one-key button is pressed,
 * walks the user through each missing permission's settings page in turn. showIfNeed is the entry
 * point. It fills grantStates through hasPermissionNotGranted, turns them into PermissionItem
 * rows, builds the views and shows the dialog, and in blocking mode it also adds a mask over the
 * activity. The button may first send the user to the accessibility screen. onOneKeyOpen then
 * posts tryAskSpecialPermission on a main-thread handler, which opens the first ungranted row's
 * page and reposts itself until every row reports granted or the dialog is dismissed. Rows re-read
 * their grant state live on every check.
 */
package app.call.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.billion.yishow.R;
import com.torreza.callerid.ui.callerdetail.BlankActivity;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 权限列表对话框：检查各项特殊权限，未开启时列出并提供一键开启，
 * 依次跳转到各权限的设置页面。
 */
public class PermissionDialog extends Dialog {
    /**
     * Log tag for every Logger call in this class.
     */
    public static final String TAG = "add";
    /**
     * Holds the context only when it is an Activity, and no activity otherwise. A SoftReference
     * may be cleared under memory pressure, and buildPermissionItems and showMask then return
     * early.
     */
    private SoftReference<Activity> activityRef = new SoftReference<>(null);
    /**
     * Dimming overlay put on the activity's content view by showMask and taken off by removeMask.
     */
    private FrameLayout maskView;
    /**
     * When true, showIfNeed turns off the back key and outside-touch cancel and adds the mask, and
     * initViews does not reveal the close icon.
     */
    private boolean blocking;
    /**
     * Repair mode lists granted permissions too, shows the dialog even when nothing is missing,
     * and keeps it open once all are granted.
     */
    private boolean repairMode;
    private ViewGroup contentView;
    private TextView allOpenView;
    private ImageView closeView;
    private PermissionAdapter adapter;
    /**
     * Rows the adapter draws, rebuilt by buildPermissionItems in the iteration order of the map
     * passed in.
     */
    private List<PermissionItem> permissionItems = new ArrayList<>();
    /**
     * Filled together with pendingActions by buildGuideActions, one entry each per ungranted row
     * with a known key.
     */
    private List<PermissionItem> notGrantedItems = new ArrayList<>();
    private List<Runnable> pendingActions = new ArrayList<>();
    /**
     * LinkedHashMap keeps insertion order, so rows follow the check order of
     * hasPermissionNotGranted: window first, auto start last.
     */
    private HashMap<String, Boolean> grantStates = new LinkedHashMap<>();
    /**
     * Key of the settings page last opened, used by askNextPermission to avoid reopening it while
     * it is still missing; empty means none yet.
     */
    private String currentPermission = "";
    /**
     * True until getNextDelay runs once: the first jump is posted with zero delay and, on the
     * brand matched in scheduleNextPermission, is the only automatic one.
     */
    private boolean firstCheck = true;
    /**
     * Created in showIfNeed; dismiss and scheduleNextPermission both use it, so showIfNeed must
     * have run first.
     */
    private Handler handler;
    private PermissionStateListener stateListener;
    private PermissionGrantedListener grantedListener;
    private DialogShowListener dialogShowListener;
    private CancelListener cancelListener;
    /**
     * Set when repair mode opens with nothing missing; onAllGranted then stops right after its
     * stat event.
     */
    private boolean allGrantedHandled;

    /**
     * Uses the BottomDialog style and leaves repairMode false.
     */
    public PermissionDialog(@NonNull Context context, boolean blocking) {
        super(context, R.style.BottomDialog);
        if (context instanceof Activity) {
            activityRef = new SoftReference<>((Activity) context);
        }
        this.blocking = blocking;
    }

    /**
     * Uses the default dialog theme, unlike the other constructor.
     */
    public PermissionDialog(@NonNull Context context, boolean blocking, boolean repairMode) {
        super(context);
        if (context instanceof Activity) {
            activityRef = new SoftReference<>((Activity) context);
        }
        this.blocking = blocking;
        this.repairMode = repairMode;
    }

    public void setOnPermissionStateUpdateListener(PermissionStateListener listener) {
        this.stateListener = listener;
    }

    public void setPermissionGrantedListener(PermissionGrantedListener listener) {
        this.grantedListener = listener;
    }

    public void setDialogShowListener(DialogShowListener listener) {
        this.dialogShowListener = listener;
    }

    /**
     * 按键监听，拦截返回键
     */
    private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        //按下back键时消费事件
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    public void setOnCancelListener(CancelListener listener) {
        this.cancelListener = listener;
    }

    /**
     * Only the map's keys are used and its values are ignored, since each row asks isGranted
     * itself; if the activity is gone, the old rows stay as they were.
     */
    private void buildPermissionItems(HashMap<String, Boolean> grantStates) {
        if (activityRef.get() == null) return;
        permissionItems.clear();
        for (Map.Entry<String, Boolean> entry : grantStates.entrySet()) {
            String key = entry.getKey();
            // Starts from the floating-window title and icon; show_notification and auto_start
            // replace only the title, and an unknown key keeps both defaults.
            String name = activityRef.get().getString(R.string.suspension_window_permissions);
            int iconRes = R.drawable.icon_suspension_window;
            switch (key) {
                case "window_manager":
                    // 悬浮窗
                    break;
                case "access_notification":
                    name = activityRef.get().getString(R.string.notification_right_of_use);
                    iconRes = R.drawable.icon_monitor;
                    break;
                case "show_when_locked":
                    name = activityRef.get().getString(R.string.show_when_locked);
                    iconRes = R.drawable.ic_setting_permission_show_when_locked;
                    break;
                case "background_start_activity":
                    name = activityRef.get().getString(R.string.background_start_activity);
                    iconRes = R.drawable.ic_setting_permission_background_start_activity;
                    break;
                case "write_settings":
                    name = activityRef.get().getString(R.string.write_settings_system);
                    iconRes = R.drawable.ic_setting_permission_write_system_settings;
                    break;
                case "show_notification":
                    name = activityRef.get().getString(R.string.setting_permission_show_notification);
                    break;
                case "auto_start":
                    name = activityRef.get().getString(R.string.setting_permission_auto_start);
                    break;
            }
            PermissionItem item = new PermissionItem(iconRes, name, key);
            permissionItems.add(item);
        }
    }

    /**
     * Turns on outside-touch cancel; showIfNeed calls this before turning it off again for
     * blocking mode, so that order must be kept.
     */
    private void initViews() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        View view = View.inflate(getContext(), R.layout.dialog_permission_list, null);
        setContentView(view);
        closeView = view.findViewById(R.id.iv_cancel);
        // In blocking mode the close icon keeps its layout visibility until onOneKeyClick reveals
        // it.
        if (!blocking) {
            closeView.setVisibility(View.VISIBLE);
        }
        closeView.setOnClickListener(
                view2 -> onCancelClick(view2)
        );
        allOpenView = view.findViewById(R.id.tv_all_open);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getContext(), LinearLayoutManager.VERTICAL, false
        );
        adapter = new PermissionAdapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // 空白处取消
        setCanceledOnTouchOutside(true);
    }

    /**
     * The close icon only notifies the cancel listener and does not dismiss the dialog itself.
     */
    private void onCancelClick(View view) {
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    /**
     * Rebuilds both lists from permissionItems using the live isGranted result at call time; each
     * runnable checks again before opening its page, so running it after the user grants does
     * nothing.
     */
    private void buildGuideActions() {
        pendingActions.clear();
        notGrantedItems.clear();
        for (PermissionItem item : permissionItems) {
            if (item.isGranted()) continue;
            // 需要申请的项目
            notGrantedItems.add(item);
            switch (item.permissionKey) {
                case "window_manager":
                    // 悬浮窗
                    pendingActions.add(new Runnable() {
                        @Override
                        public void run() {
                            if (!SpecialPermissionUtils.windowEnable(getContext())) {
                                SpecialPermissionUtils.gotoWindowManagerAccessSetting(
                                        getContext()
                                );
                                Logger.d(TAG, "gotoWindowManagerAccessSetting");
                            }
                        }
                    });
                    break;
                case "auto_start":
                    // 自启动
                    pendingActions.add(new Runnable() {
                        @Override
                        public void run() {
                            if (!PermissionChecker.get().checkAutoStart()) {
                                PermissionGuider.get().guideAutoStart();
                                Logger.d(TAG, "guideAutoStart");
                            }
                        }
                    });
                    break;
                case "access_notification":
                    pendingActions.add(new Runnable() {
                        @Override
                        public void run() {
                            if (!SpecialPermissionUtils.notificationListenerEnable(getContext())) {
                                SpecialPermissionUtils.gotoNotificationAccessSetting(getContext());
                                Logger.d(TAG, "gotoNotificationAccessSetting");
                            }
                        }
                    });
                    // 通知使用权
                    break;
                case "show_notification":
                    // 系统通知栏
                    pendingActions.add(new Runnable() {
                        @Override
                        public void run() {
                            if (!SpecialPermissionUtils.showNotificationEnable()) {
                                SpecialPermissionUtils.gotoShowNotification();
                                Logger.d(TAG, "gotoShowNotification");
                            }
                        }
                    });
                    break;
                case "show_when_locked":
                    // 锁屏显示
                    pendingActions.add(new Runnable() {
                        @Override
                        public void run() {
                            if (!SpecialPermissionUtils.showWhenLockedEnable()) {
                                SpecialPermissionUtils.gotoShowWhenLocked(activityRef.get());
                                Logger.d(TAG, "gotoShowWhenLocked");
                            }
                        }
                    });
                    break;
                case "background_start_activity":
                    pendingActions.add(new Runnable() {
                        @Override
                        public void run() {
                            if (!SpecialPermissionUtils.backgroundStartActivityEnable()) {
                                SpecialPermissionUtils.gotoBackgroundStartActivity();
                                Logger.d(TAG, "gotoBackgroundStartActivity");
                            }
                        }
                    });
                    break;
                case "write_settings":
                    // 系统设置修改权限
                    pendingActions.add(new Runnable() {
                        @Override
                        public void run() {
                            if (!SpecialPermissionUtils.writeSettingsEnable()) {
                                SpecialPermissionUtils.gotoWriteSettings();
                                Logger.d(TAG, "gotoWriteSettings");
                            }
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Fires the show listener and the stat event on every show, repair-mode shows included.
     */
    @Override
    public void show() {
        super.show();
        if (dialogShowListener != null) {
            dialogShowListener.onDialogShow();
        }
        StatTracker.event("permission_dialog_show");
    }

    /**
     * Does nothing if the activity has been released; each call adds another overlay, and only the
     * last one stays referenced in maskView.
     */
    private void showMask() {
        if (activityRef.get() == null) return;
        maskView = new FrameLayout(activityRef.get());
        maskView.setBackgroundColor(
                activityRef.get().getResources().getColor(R.color.guide_mask)
        );
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );
        maskView.setLayoutParams(layoutParams);
        // Added to the activity's own content view, so it dims the activity behind the dialog
        // window rather than the dialog itself.
        contentView = activityRef.get().findViewById(android.R.id.content);
        contentView.addView(maskView);
    }

    // 是否有权限未开启
    public boolean hasPermissionNotGranted() {
        // A missing permission is always stored as false; a granted one is stored as true only in
        // repair mode. Example: repair off and only auto start missing gives just auto_start=false
        // and returns true; repair on gives seven entries.
        grantStates.clear();
        if (!SpecialPermissionUtils.windowEnable(activityRef.get())) {
            grantStates.put(
                    "window_manager", false
            );
        } else {
            if (repairMode) {
                grantStates.put(
                        "window_manager", true
                );
            }
        }
        if (!SpecialPermissionUtils.showWhenLockedEnable()) {
            grantStates.put(
                    "show_when_locked", false
            );
        } else {
            if (repairMode) {
                grantStates.put(
                        "show_when_locked", true
                );
            }
        }
        if (!SpecialPermissionUtils.backgroundStartActivityEnable()) {
            grantStates.put(
                    "background_start_activity", false
            );
        } else {
            if (repairMode) {
                grantStates.put(
                        "background_start_activity", true
                );
            }
        }
        if (!SpecialPermissionUtils.writeSettingsEnable()) {
            grantStates.put(
                    "write_settings", false
            );
        } else {
            if (repairMode) {
                grantStates.put(
                        "write_settings", true
                );
            }
        }
        if (!SpecialPermissionUtils.notificationListenerEnable(activityRef.get())) {
            grantStates.put(
                    "access_notification", false
            );
        } else {
            if (repairMode) {
                grantStates.put(
                        "access_notification", true
                );
            }
        }
        if (!SpecialPermissionUtils.showNotificationEnable()) {
            grantStates.put(
                    "show_notification", false
            );
        } else {
            if (repairMode) {
                grantStates.put(
                        "show_notification", true
                );
            }
        }
        if (!PermissionChecker.get().checkAutoStart()) {
            grantStates.put(
                    "auto_start", false
            );
        } else {
            if (repairMode) {
                grantStates.put(
                        "auto_start", true
                );
            }
        }
        // Returns true at the first false value; an empty map, meaning repair off and all granted,
        // gives false.
        if (!grantStates.isEmpty()) {
            for (boolean status : grantStates.values()) {
                if (!status) {
                    return true;
                }
            }
        }
        return false;
    }

    // 返回最近一次检查得到的权限状态列表个数
    public int getFirstNotGrantedPermissionListCount() {
        // In repair mode this also counts granted entries, so it matches the row count; it is 0
        // before the first check.
        return grantStates.size();
    }

    /**
     * Uses allOpenView and adapter, so showIfNeed must already have built the views. If anything
     * is still missing, it rebuilds rows and actions and re-enables the button; otherwise
     * onAllGranted finishes.
     */
    public void refreshState() {
        if (hasPermissionNotGranted()) {
            buildPermissionItems(grantStates);
            buildGuideActions();
            allOpenView.setText(R.string.one_key_open);
            allOpenView.setClickable(true);
            adapter.notifyDataSetChanged();
        } else {
            onAllGranted();
        }
    }

    public void onActivityVisible() {
        // Clears the listener that onOneKeyClick may have set for the accessibility screen.
        AccessibilityState.setOnAccessibilityListener(null);
    }

    public boolean showIfNeed() {
        handler = new Handler(Looper.getMainLooper());
        // 根据权限检查状态，是否需要弹出自定义的设置窗
        if (hasPermissionNotGranted()) {
            // Views must exist before the button is bound and the rows are built for the adapter;
            // guide actions are only built later, when the button is pressed.
            initViews();
            bindOneKeyButton();
            buildPermissionItems(grantStates);
            // 设置为阻塞模式时，设置为不可取消
            if (blocking) {
                // Undoes the outside-touch cancel that initViews just turned on.
                setCanceledOnTouchOutside(false);
                setOnKeyListener(
                        (dialog, keyCode, event) -> isBackKey(dialog, keyCode, event)
                );
                showMask();
            }
            show();
            return true;
        } else {
            // Nothing is missing, but repair mode still shows all seven rows from a map of true
            // values, with the button disabled; this plain HashMap does not fix the row order the
            // way grantStates does.
            if (repairMode) {
                allGrantedHandled = true;
                HashMap<String, Boolean> map = new HashMap<>();
                map.put("window_manager", true);
                map.put("access_notification", true);
                map.put("show_notification", true);
                map.put("show_when_locked", true);
                map.put("background_start_activity", true);
                map.put("write_settings", true);
                map.put("auto_start", true);
                buildPermissionItems(map);
                initViews();
                bindOneKeyButton();
                allOpenView.setText(R.string.no_need_to_repair);
                allOpenView.setClickable(false);
                show();
                return true;
            }
            // Outside repair mode nothing is built or shown when every permission is granted.
            return false;
        }
    }

    private void bindOneKeyButton() {
        allOpenView.setOnClickListener(
                view -> onOneKeyClick(view)
        );
    }

    private void onOneKeyClick(View view) {
        // The close icon is revealed even in blocking mode once the user presses the button.
        closeView.setVisibility(View.VISIBLE);
        // 可以引导开启辅助功能
        if (AccessibilityState.isAccessibilityUnderConsideration()) {
            // When accessibility is under consideration and still off, the user goes to that
            // screen first and the walk starts from onGuideAccessibilityDone; in every other case
            // it starts at once.
            if (!PermissionChecker.get().checkAccessibility()) {
                // 监听无障碍页面
                AccessibilityState.setOnAccessibilityListener(
                        () -> onGuideAccessibilityDone()
                );
                // 跳转到无障碍界面
                PermissionGuider.get().guideAccessibility();
                return;
            } else {
                PermissionGuider.get().setNeedGuiderAnim(false);
            }
        }
        onOneKeyOpen();
    }

    private void onGuideAccessibilityDone() {
        PermissionGuider.get().setNeedGuiderAnim(false);
        onOneKeyOpen();
    }

    private void onOneKeyOpen() {
        // Resets the walk: fresh actions, no current key, and firstCheck set so the first step is
        // posted with no delay.
        buildGuideActions();
        currentPermission = "";
        firstCheck = true;
        scheduleNextPermission();
        StatTracker.event("permission_dialog_onekey");
    }

    /**
     * On the brand matched here only the first jump is posted; the user comes back to the dialog
     * for each further one.
     */
    private void scheduleNextPermission() {
        // oppo 机型不自动依次跳转
        if ("oppo".equalsIgnoreCase(Build.BRAND) && !firstCheck) {
            // After the first step this brand gets no further automatic posts; the next walk
            // starts with another button press.
            return;
        }
        // getNextDelay runs when posting and clears firstCheck, so on the brand above only the
        // very first post gets through.
        handler.postDelayed(() -> tryAskSpecialPermission(), getNextDelay());
    }

    private void tryAskSpecialPermission() {
        Logger.d(TAG, "tryAskSpecialPermission");
        // One polling step: it opens the next page if the key changed, then posts another step
        // while any row is missing. With the 1000 ms delay it checks about once a second until all
        // rows are granted or dismiss drops the posts.
        askNextPermission(null);
        // 仍然有权限未通过
        if (!isAllGranted()) {
            scheduleNextPermission();
        }
    }

    private void askNextPermission(String curPermssion) {
        // 找到下一个待授权的权限
        String nextKey = findNextNotGranted();
        Logger.d(TAG, "goto待制授权=" + nextKey + ", 当前=" + currentPermission);
        // An empty key means every row reports granted, so the blank activity is started and the
        // step ends.
        if (TextUtils.isEmpty(nextKey)) {
            startBlankActivity();
            return;
        } else if (nextKey.equals(currentPermission)) { // 当前正在授权，稍等
            Logger.d(TAG, "--------------当前正在授权，稍等---------------" + currentPermission);
            return;
        } else {
            currentPermission = nextKey;
        }
        // The state listener fires only when a new page is about to open.
        if (stateListener != null) {
            stateListener.onPermissionStateUpdate();
        }
        gotoSettingPage();
        adapter.notifyDataSetChanged();
        // Checked again after the jump; if nothing is missing, the accessibility state goes back
        // to 0 and the blank activity starts.
        if (isAllGranted()) {
            AccessibilityState.state = 0;
            startBlankActivity();
        }
    }

    private String findNextNotGranted() {
        // Returns the first row in list order whose live check fails, or an empty string when none
        // does.
        for (PermissionItem item : permissionItems) {
            if (!item.isGranted()) {
                return item.permissionKey;
            }
        }
        return "";
    }

    private void gotoSettingPage() {
        // Opens the page only if its check still fails, first setting AccessibilityState.state to
        // a value that differs for each key; an empty key only logs a warning.
        switch (currentPermission) {
            case "auto_start":
                // 自启动
                if (!PermissionChecker.get().checkAutoStart()) {
                    AccessibilityState.state = 7;
                    PermissionGuider.get().guideAutoStart();
                    Logger.d(TAG, "gotoAutoStart");
                }
                break;
            case "window_manager":
                // 悬浮窗
                if (!SpecialPermissionUtils.windowEnable(getContext())) {
                    AccessibilityState.state = 1;
                    SpecialPermissionUtils.gotoWindowManagerAccessSetting(
                            getContext()
                    );
                    Logger.d(TAG, "gotoWindowManagerAccessSetting");
                }
                break;
            case "access_notification":
                if (!SpecialPermissionUtils.notificationListenerEnable(getContext())) {
                    AccessibilityState.state = 5;
                    SpecialPermissionUtils.gotoNotificationAccessSetting(
                            getContext()
                    );
                    Logger.d(TAG, "gotoNotificationAccessSetting");
                }
                break;
            case "show_notification":
                // 系统通知栏
                if (!SpecialPermissionUtils.showNotificationEnable()) {
                    AccessibilityState.state = 6;
                    SpecialPermissionUtils.gotoShowNotification();
                    Logger.d(TAG, "gotoShowNotification");
                }
                break;
            case "show_when_locked":
                // 锁屏显示
                if (!SpecialPermissionUtils.showWhenLockedEnable()) {
                    AccessibilityState.state = 2;
                    SpecialPermissionUtils.gotoShowWhenLocked(activityRef.get());
                    Logger.d(TAG, "gotoShowWhenLocked");
                }
                break;
            case "background_start_activity":
                if (!SpecialPermissionUtils.backgroundStartActivityEnable()) {
                    AccessibilityState.state = 3;
                    SpecialPermissionUtils.gotoBackgroundStartActivity();
                    Logger.d(TAG, "gotoBackgroundStartActivity");
                }
                break;
            case "write_settings":
                if (!SpecialPermissionUtils.writeSettingsEnable()) {
                    AccessibilityState.state = 4;
                    SpecialPermissionUtils.gotoWriteSettings();
                    Logger.d(TAG, "gotoWriteSettings");
                }
                break;
            default:
                Logger.w(TAG, "---------goto askGrant 但current是空");
                break;
        }
    }

    @Override
    public void dismiss() {
        // Drops every pending step so the walk stops; this depends on showIfNeed having created
        // the handler.
        handler.removeCallbacksAndMessages(null);
        super.dismiss();
    }

    private void onAllGranted() {
        Logger.d(TAG, "doWhenAllGranted");
        // The success event is recorded even when allGrantedHandled turns the rest into a no-op.
        StatTracker.event("permission_dialog_success");
        if (allGrantedHandled) return;
        // Only outside repair mode does the dialog close; the button and row updates below run in
        // both modes.
        if (!repairMode) {
            dismiss();
        }
        allOpenView.setText(R.string.no_need_to_repair);
        allOpenView.setClickable(false);
        // Repair mode stays open: its rows now show every permission done.
        adapter.notifyDataSetChanged();
        // Mask removal and the granted listener happen whether or not the dialog was dismissed.
        removeMask();
        if (grantedListener != null) {
            grantedListener.onAllPermissionGranted();
        }
    }

    public void removeMask() {
        // Does nothing when no mask was ever shown, as in non-blocking mode.
        if (contentView != null && maskView != null) {
            contentView.removeView(maskView);
        }
    }

    private void startBlankActivity() {
        // Started from the dialog's context whenever a step finds no row missing.
        Intent intent = new Intent(getContext(), BlankActivity.class);
        getContext().startActivity(intent);
        Logger.d(TAG, "start BlankActivity");
    }

    private boolean isAllGranted() {
        // An empty row list also counts as all granted, so the walk ends after a single step.
        for (PermissionItem item : permissionItems) {
            if (item.isGranted()) continue;
            return false;
        }
        return true;
    }

    private long getNextDelay() {
        // First call returns 0 and clears firstCheck; later calls give 1000 ms, or 3000 ms on the
        // brand below at API 26 or later when accessibility is under consideration and already on.
        if (firstCheck) {
            firstCheck = false;
            return 0;
        }

        // xiaomi 8.0 及以上且辅助功能已开启时，延长下一次跳转的间隔
        if ("xiaomi".equalsIgnoreCase(Build.BRAND) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (AccessibilityState.isAccessibilityUnderConsideration()) {
                if (PermissionChecker.get().checkAccessibility()) {
                    return 3000;
                }
            }
        }

        return 1000;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the accessibility listener when the dialog window goes away.
        AccessibilityState.setOnAccessibilityListener(null);
    }

    public interface PermissionStateListener {
        void onPermissionStateUpdate();
    }

    public interface PermissionGrantedListener {
        void onAllPermissionGranted();
    }

    public interface DialogShowListener {
        void onDialogShow();
    }

    public interface CancelListener {
        void onCancel();
    }

    /**
     * One row: icon, title and key. isGranted queries PermissionChecker on every call with no
     * caching, so a row turns granted as soon as the user enables that permission.
     */
    static class PermissionItem {
        private int iconRes;
        private String title;
        private String permissionKey;

        PermissionItem(int iconRes, String title, String key) {
            this.iconRes = iconRes;
            this.title = title;
            this.permissionKey = key;
        }

        public boolean isGranted() {
            if (!TextUtils.isEmpty(permissionKey)) {
                switch (permissionKey) {
                    case "window_manager":
                        // 悬浮窗
                        return PermissionChecker.get().checkWindowManager();
                    case "access_notification":
                        // 通知使用权
                        return PermissionChecker.get().checkAccessNotification();
                    case "show_notification":
                        // 系统通知栏
                        return PermissionChecker.get().checkShowNotification();
                    case "show_when_locked":
                        // 锁屏显示
                        return PermissionChecker.get().checkShowWhenLocked();
                    case "write_settings":
                        // 系统设置修改权限
                        return PermissionChecker.get().checkWriteSettings();
                    case "background_start_activity":
                        // 后台启动界面
                        return PermissionChecker.get().checkBackgroundStartActivity();
                    case "auto_start":
                        // 自启动
                        return PermissionChecker.get().checkAutoStart();
                }
            }
            // An empty or unknown key counts as granted, so it never holds up the walk and never
            // shows the go icon.
            return true;
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private ImageView actionView;

        ItemViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.iv_icon);
            nameView = view.findViewById(R.id.tv_name);
            actionView = view.findViewById(R.id.iv_set);
        }
    }

    /**
     * Reads permissionItems directly, so every rebuild has to be followed by notifyDataSetChanged,
     * as refreshState and askNextPermission do.
     */
    class PermissionAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the list, so the row keeps its full width and the mark its place at the end.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_permission, parent, false);
            return new ItemViewHolder(view);
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            PermissionItem item = permissionItems.get(position);
            ImageLoader.display(getContext(), holder.iconView, item.iconRes);
            holder.nameView.setText(item.title);
            // The mark reflects the live state at bind time and changes only when the row is
            // rebound.
            if (item.isGranted()) {
                holder.actionView.setImageResource(R.drawable.icon_alright);
            } else {
                holder.actionView.setImageResource(R.drawable.icon_go);
            }
        }

        @Override
        public int getItemCount() {
            return permissionItems.size();
        }
    }
}
