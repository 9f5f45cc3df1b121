/*
 * Gives every dialog built on MeiCompatDialog a fixed setup order. The view is inflated from the
 * subclass's layout id, and once the activity exists, initView runs before initData.
 */
package com.norlabex.weishuo.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meis.base.mei.dialog.MeiCompatDialog;

public abstract class BaseDialog extends MeiCompatDialog {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view itself; getLayoutId
        // must name an existing layout.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    // 布局资源id，用于加载视图
    protected abstract int getLayoutId();

    // 界面初始化，在加载视图后面执行
    protected abstract void initView();

    /**
     * 数据初始化，在initView之后执行
     */
    protected abstract void initData();
}
