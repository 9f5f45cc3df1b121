/*
 * Base activity that adds swipe-to-go-back and an identity card check. The swipe helper is created
 * lazily on the first touch event when supportSlideBack() returns true, and finish() cuts any
 * running swipe short before the activity closes.
 */
package com.norlabex.weishuo.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.aitangba.swipeback.ActivityLifecycleHelper;
import com.aitangba.swipeback.SlideActivityCallback;
import com.aitangba.swipeback.SwipeBackHelper;
import com.norlabex.weishuo.R;
import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.ui.activity.IdCardVerifyActivity;
import com.meis.base.mei.base.BaseActivity;

/**
 * Activity 的基类，提供一些共用函数
 */
public abstract class WSBaseActivity extends BaseActivity {


    private SwipeBackHelper mSwipeBackHelper;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!supportSlideBack()) {
            return super.dispatchTouchEvent(ev);
        }
        if (mSwipeBackHelper == null) {
            mSwipeBackHelper = new SwipeBackHelper(this, new SlideActivityAdapter());
            // A completed swipe finishes the activity and plays fade_in for the screen revealed
            // and hold_on for this one.
            mSwipeBackHelper.setOnSlideFinishListener(() -> {
                finish();
                overridePendingTransition(android.R.anim.fade_in, R.anim.hold_on);
            });
        }
        // A touch the helper handles is consumed; otherwise normal dispatch runs.
        return mSwipeBackHelper.processTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        if (mSwipeBackHelper != null) {
            mSwipeBackHelper.finishSwipeImmediately();
        }
        super.finish();
    }

    /**
     * 是否支持滑动返回
     *
     * @return true 支持，false 不支持
     */
    public boolean supportSlideBack() {
        return true;
    }

    /**
     * Gives the swipe helper the activity below this one, through the library's lifecycle tracker,
     * so it can be shown during the slide.
     */
    private static class SlideActivityAdapter implements SlideActivityCallback {
        @Override
        public Activity getPreviousActivity() {
            return ActivityLifecycleHelper.getPreviousActivity();
        }
    }

    /**
     * 判断用户是否已经做过身份证验证，未验证过则跳转去验证
     *
     * @return true 已验证，false 未验证
     */
    public boolean verifyIdCard() {
        // An empty stored face path counts as unverified.
        if (TextUtils.isEmpty(UserInfo.getInstance().getFacePath())) {
            startActivity(new Intent(WSBaseActivity.this, IdCardVerifyActivity.class));
            return false;
        }
        return true;
    }
}
