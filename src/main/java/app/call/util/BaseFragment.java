/*
 * Runs subclass hooks in a fixed order: onCreate calls initData and then createPresenter,
 * onCreateView inflates getLayoutId into rootView and then calls initView, onViewCreated attaches
 * the presenter to this fragment, and onDestroy detaches it. Subclasses share the presenter and
 * rootView fields and read them from their own hooks, so each hook may rely on the steps before
 * it. The title and activity-start helpers first check the host activity. When it is gone they do
 * nothing, and the start calls log a warning.
 */
package app.call.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wires a presenter to the fragment's lifecycle, logs lifecycle calls and reports visibility
 * through onVisibilityChanged, combining onResume/onStop with the user-visible hint.
 * A fragment that builds its own view overrides onCreateView; one without a presenter returns
 * null from createPresenter, and attach and detach are then skipped.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Taken from the runtime class, so each subclass logs under its own class name.
     */
    private final String tag = getClass().getSimpleName();

    /**
     * Raw type, so attachView accepts this fragment whatever view type a subclass's presenter
     * declares. It is null when createPresenter is not overridden.
     */
    protected BasePresenter presenter;

    protected View rootView;

    /**
     * True until the first onResume. While it is true, setUserVisibleHint only stores the hint and
     * reports nothing.
     */
    private boolean beforeFirstResume = true;

    protected String getLogTag() {
        return tag;
    }

    /**
     * Returns null when there is no host, when the host is finishing, or on API 17 and up when it
     * is destroyed. isDestroyed exists only from API 17, hence the version test, which && binds to
     * the destroyed check alone.
     */
    public Activity getAvailableActivity() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    /**
     * The view from onCreateView; throws when there is none yet or any more.
     */
    public final View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView()"
                    + " or this was called before onCreateView().");
        }
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // initData runs before createPresenter, so the presenter can be built from data prepared
        // there.
        initData();
        presenter = createPresenter();
    }

    protected void initData(){
    }

    protected BasePresenter createPresenter() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        // The view is inflated with attachToRoot false and handed back for the fragment machinery
        // to add. initView runs after rootView is set, so it can look up child views in it.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView();
        return rootView;
    }

    protected void initView() {
    }

    /**
     * The layout inflated by onCreateView; a fragment that overrides onCreateView needs none.
     */
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        if (presenter != null) {
            // Attaching waits until the view exists, so calls the presenter makes back into the
            // fragment find its views in place.
            presenter.attachView(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before the visibility report. Hint changes that arrived before the first resume
        // were dropped, and this method reports them instead.
        beforeFirstResume = false;
        // Runs on every resume, not only the first. A visible page whose activity is stopped and
        // brought back gets false from onStop and then true here.
        if (getUserVisibleHint()) {
            onVisibilityChanged(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Gated by the same hint as onResume, so a page that was never reported visible is not
        // reported hidden either.
        if (getUserVisibleHint()) {
            onVisibilityChanged(false);
        }
        Logger.d(tag, "onStop--------");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // For example, a pager that sets the hint to true before the fragment resumes returns
        // here, and onResume then reports true once.
        if (beforeFirstResume) {
            return;
        }
        // After the first resume, every hint change is reported straight away, whatever the
        // lifecycle state.
        onVisibilityChanged(isVisibleToUser);
        Logger.d(tag, "setUserVisibleHint--------" + isVisibleToUser);
    }

    protected void onVisibilityChanged(boolean visible) {
        Logger.v(tag, "onVisibilityChanged " + visible);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.d(tag, "onDetach--------");
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Detaching happens in onDestroy rather than onDestroyView, so the presenter stays
        // attached across onDestroyView.
        if (presenter != null) {
            presenter.detachView();
        }
        Logger.d(tag, "onDestroy--------");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d(tag, "onDestroyView--------");
    }

    public void setTitle(CharSequence title) {
        // Goes through getAvailableActivity, so a title set on a finishing or destroyed host is
        // dropped.
        Activity activity = getAvailableActivity();
        if (activity != null) {
            activity.setTitle(title);
        }
    }

    public void setTitle(@StringRes int title) {
        Activity activity = getAvailableActivity();
        if (activity != null) {
            activity.setTitle(title);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // A call made while the fragment has no host is dropped with a warning and never reaches
        // the base implementation. The same guard is repeated in each start overload below.
        if (getActivity() == null) {
            Logger.w(tag, "startActivity: activity is null");
            return;
        }
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        if (getActivity() == null) {
            Logger.w(tag, "startActivity: activity is null");
            return;
        }
        super.startActivity(intent, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (getActivity() == null) {
            Logger.w(tag, "startActivity: activity is null");
            return;
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        if (getActivity() == null) {
            Logger.w(tag, "startActivity: activity is null");
            return;
        }
        super.startActivityForResult(intent, requestCode, options);
    }
}
