/*
 * Base for fragments hosted by MotionActivity. It gives typed access to the host and wires a title
 * bar whose back icon calls the onBackPress each subclass implements.
 */
package com.norlabex.weishuo.motion.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.motion.MotionActivity;

/**
 * 活体检测各页面的基类：返回键先交给当前页面处理
 */
public abstract class AbstractBaseFragment extends Fragment {

    /**
     * @return true 表示已处理返回键
     */
    public abstract boolean onBackPress();

    protected MotionActivity getMotionActivity() {
        // The cast throws ClassCastException if the host is another activity; getActivity returns
        // null while the fragment is detached.
        return (MotionActivity) getActivity();
    }

    /**
     * 设置页面标题栏：标题文字，左上角返回同系统返回键
     */
    protected void setUpTitle(View root, String title) {
        ((TextView) root.findViewById(R.id.txt_title)).setText(title);
        // The boolean that onBackPress returns is ignored here.
        root.findViewById(R.id.img_back).setOnClickListener(v -> onBackPress());
    }
}
