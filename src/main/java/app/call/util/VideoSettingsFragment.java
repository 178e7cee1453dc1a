/*
 * A settings screen fragment whose presenter is a PersonalPresenter built with the tab-switch
 * listener. It can lay a one-time guide image over the whole activity. The guide flag comes from
 * the is_need_guide argument on first creation. The overlay appears the first time
 * setUserVisibleHint reports the fragment visible, and a tap removes it. setChangeTabListener has
 * to run before createPresenter, otherwise the presenter receives null.
 */
package app.call.util;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.billion.yishow.R;
import com.torreza.callerid.douyinshare.bean.ThirdVideo;

public class VideoSettingsFragment extends BaseFragment {

    /**
     * Set only when savedInstanceState is null. A recreated fragment is a new instance, so the
     * flag stays false and the guide is not shown again.
     */
    private boolean needGuide;
    private TabSwitcher changeTabListener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_personal;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && savedInstanceState == null) {
            needGuide = getArguments().getBoolean("is_need_guide");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ToolbarHelper.setTitleBar(getActivity(), view.findViewById(R.id.app_bar));
        AnalyticsHelper.getInstance(getContext()).sendFirebaseAnalytics(getContext(),
                "d0_settings_show");
    }

    protected PersonalPresenter buildPresenter() {
        return new PersonalPresenter(changeTabListener);
    }

    public void setChangeTabListener(TabSwitcher listener) {
        changeTabListener = listener;
    }

    /**
     * Makes the guide one-shot for each fragment instance, however often visibility toggles
     * afterwards.
     */
    private boolean guidePending = true;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && needGuide) {
            if (guidePending) {
                showGuide();
                guidePending = false;
            }
        }
    }

    private void showGuide() {
        // Posting defers the overlay to a later message on this thread's looper, instead of adding
        // views inside the visibility callback.
        new Handler().post(() -> addGuideOverlay());
    }

    private void addGuideOverlay() {
        RelativeLayout guideContainer = new RelativeLayout(getActivity());
        guideContainer.setBackgroundColor(getActivity().getResources().getColor(R.color.guide_mask));
        guideContainer.setLayoutParams(new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT,
                                                                          CoordinatorLayout.LayoutParams.MATCH_PARENT));
        ImageView guideImage = new ImageView(getActivity());
        guideImage.setImageResource(R.drawable.guide_six);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                                                   RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        guideImage.setLayoutParams(layoutParams);
        guideContainer.addView(guideImage);
        // The overlay is added to the activity's content root, not to this fragment's layout. It
        // therefore sits above every view in the content area.
        ViewGroup root = getActivity().findViewById(android.R.id.content);
        root.addView(guideContainer);
        // The image has no click listener, so a tap anywhere on the overlay reaches the container
        // and removes it.
        guideContainer.setOnClickListener((view) -> {
            root.removeView(guideContainer);
            StatTracker.event("newuser_settings_guidefinish");
        });

        // The show event is recorded as soon as the overlay is added; the finish event is recorded
        // only by the tap that removes it.
        StatTracker.event("newuser_settings_guideshow");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The cast holds because createPresenter returns the PersonalPresenter from buildPresenter.
     */
    public void setAppearance() {
        ((PersonalPresenter) presenter).setAppearance();
    }

    /**
     * Uses the same cast as setAppearance and passes the parsed video to the presenter's
     * needDownload.
     */
    public void download(ThirdVideo thirdVideo) {
        ((PersonalPresenter) presenter).needDownload(thirdVideo);
    }
}
