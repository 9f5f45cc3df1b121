// Stand-in for the meis base kit's BaseActivity: sets the layout that a subclass names, then runs its
// initView and initData; hosts a root fragment in a container (found again by its class).
package com.meis.base.mei.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (layoutResId() != 0) {
            setContentView(layoutResId());
        }
        initView();
        initData();
    }

    public Activity getActivity() {
        return this;
    }

    /** The fragment of that class that loadRootFragment added, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T findFragment(Class<T> fragmentClass) {
        return (T) getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
    }

    public void loadRootFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(containerId, fragment, fragment.getClass().getName()).commit();
    }

    protected abstract int layoutResId();

    protected abstract void initView();

    protected abstract void initData();
}
