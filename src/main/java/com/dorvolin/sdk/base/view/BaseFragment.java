/*
 * Base page that wraps a subclass's layout in a shared frame with a title bar and back button.
 * onCreateView inflates the frame, inflates getLayoutId() into its fl_content area and fills the
 * bar. It then calls restoreSavedState, initData, initViews and initListeners in that order, so
 * subclasses can read arguments before binding views. Views are found by resource name through
 * findView, and navigation goes through the hosting BaseActivity.
 */
package com.dorvolin.sdk.base.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvolin.sdk.utils.ResourceUtils;

/**
 * 标题：页面基类，带标题栏（标题和返回按钮）
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    /**
     * Read by the one-argument BaseActivity.showFragment; it is true by default, so pushed pages
     * go on the back stack unless a caller turns this off.
     */
    private boolean addToBackStack = true;
    /**
     * Must be set before the view is created, because onCreateView reads it only once.
     */
    private boolean backVisible = true;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initListeners();

    public abstract String getTitle();

    /**
     * 恢复页面上次保存的状态，在initViews之前调用
     */
    protected void restoreSavedState() {
    }

    /**
     * 读取参数和数据，在initViews之前调用
     */
    protected void initData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceUtils.getLayoutId(getContext(), "com_dorvolin_fragment_base"), container, false);
        // The subclass layout is attached inside the frame, so its views are also reached through
        // findView, which searches rootView.
        inflater.inflate(getLayoutId(), (ViewGroup) findView("fl_content"), true);
        findView("ll_title_bar").setVisibility(showsTitleBar() ? View.VISIBLE : View.GONE);
        ((TextView) findView("tv_title")).setText(getTitle());
        View backView = findView("btn_back");
        backView.setVisibility(backVisible ? View.VISIBLE : View.GONE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        restoreSavedState();
        initData();
        initViews();
        initListeners();
        return rootView;
    }

    /**
     * 支持库的Fragment没有getContext()
     */
    public Context getContext() {
        return getActivity();
    }

    public View findView(String idName) {
        return rootView.findViewById(ResourceUtils.getId(getContext(), idName));
    }

    public boolean showsTitleBar() {
        return true;
    }

    public boolean isAddToBackStack() {
        return addToBackStack;
    }

    public void setAddToBackStack(boolean addToBackStack) {
        this.addToBackStack = addToBackStack;
    }

    public void setBackVisible(boolean backVisible) {
        this.backVisible = backVisible;
    }

    protected void pushFragment(BaseFragment fragment, String tag) {
        ((BaseActivity) getActivity()).showFragment(fragment, tag);
    }

    protected void switchFragment(BaseFragment fragment, String tag) {
        switchFragment(fragment, tag, true);
    }

    protected void switchFragment(BaseFragment fragment, String tag, boolean addToBackStack) {
        ((BaseActivity) getActivity()).showFragment(fragment, tag, addToBackStack);
    }

    /**
     * Delegates to the activity, which pops the back stack when a page was added to it and
     * otherwise runs the activity's default back handling.
     */
    protected void goBack() {
        getActivity().onBackPressed();
    }
}
