/*
 * Hosts one BaseFragment page at a time in a FrameLayout built in code. Each page replaces the
 * previous one in that container, and is optionally put on the back stack so the back key returns
 * to the earlier page.
 */
package com.dorvolin.sdk.base.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 标题：页面容器，一次展示一个页面（Fragment）
 */
public class BaseActivity extends FragmentActivity {

    private int containerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The container id exists only after onCreate has run, so showFragment relies on being
        // called after it.
        containerId = View.generateViewId();
        container.setId(containerId);
        setContentView(container);
    }

    public void showFragment(BaseFragment fragment, String tag) {
        showFragment(fragment, tag, fragment.isAddToBackStack());
    }

    public void showFragment(BaseFragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }
}
