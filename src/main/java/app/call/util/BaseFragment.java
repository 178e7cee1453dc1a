package app.call.util;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wires a presenter to the fragment's lifecycle. createPresenter must not return null, because
 * attach and detach call it directly.
 */
public abstract class BaseFragment<T extends BasePresenter> extends Fragment{

    protected T presenter;

    protected View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // initData runs before createPresenter, so the presenter can be built from that data.
        initData();
        presenter = createPresenter();
    }

    protected void initData(){
    }

    protected abstract T createPresenter();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        rootView = inflater.inflate(getLayoutId(), container, false);
        // rootView is assigned before initView, so subclasses can look up views through it.
        initView();
        return rootView;
    }

    protected abstract void initView();

    protected abstract int getLayoutId();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // The view attaches here but detaches only in onDestroy. Between onDestroyView and
        // onDestroy the presenter still holds the fragment.
        presenter.attachView(this);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        presenter.detachView();
    }
}
