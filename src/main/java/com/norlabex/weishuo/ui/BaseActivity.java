/*
 * Base activity that runs every touch stream through swipe-to-go-back handling. It also offers
 * shared helpers for the progress dialog, the ID-card check, title-bar back and hiding the
 * keyboard. The swipe helper is created on the first touch and finds the activity underneath
 * through ActivityLifecycleHelper. When a slide completes, it finishes this activity with a fade.
 * Subclasses opt out by overriding supportSlideBack and can react to a swipe starting through
 * onStartSwipe.
 */
package com.norlabex.weishuo.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.aitangba.swipeback.ActivityLifecycleHelper;
import com.aitangba.swipeback.SwipeBackHelper;
import com.norlabex.weishuo.R;
import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.ui.activity.IdCardVerifyActivity;

/**
 * 界面基类：子类自己 setContentView；提供滑动返回、实名判断、加载框、返回、收起键盘
 */
public class BaseActivity extends AppCompatActivity {
    protected ProgressDialog progressDialog;
    private SwipeBackHelper mSwipeBackHelper;
    private boolean swiping;

    public Activity getActivity() {
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!supportSlideBack()) {
            return super.dispatchTouchEvent(ev);
        }
        if (mSwipeBackHelper == null) {
            mSwipeBackHelper = new SwipeBackHelper(this, ActivityLifecycleHelper::getPreviousActivity);
            mSwipeBackHelper.setOnSlideFinishListener(() -> {
                finish();
                overridePendingTransition(android.R.anim.fade_in, R.anim.hold_on);
            });
        }
        // When the helper claims the gesture, the event is consumed and the views below never see
        // it. Otherwise normal dispatch runs.
        boolean sliding = mSwipeBackHelper.processTouchEvent(ev);
        // swiping is reset on every new touch, so onStartSwipe fires at most once per gesture, on
        // the first MOVE the helper claims.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            swiping = false;
        } else if (sliding && !swiping && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            swiping = true;
            onStartSwipe();
        }
        return sliding || super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // Ends any swipe state first. The helper is still null when slide back is off or no touch
        // has been dispatched yet.
        if (mSwipeBackHelper != null) {
            mSwipeBackHelper.finishSwipeImmediately();
        }
        super.finish();
    }

    /**
     * 是否支持滑动返回
     */
    public boolean supportSlideBack() {
        return true;
    }

    /**
     * 开始滑动返回时调用
     */
    public void onStartSwipe() {
    }

    /**
     * 判断用户是否已经做过身份证验证，未验证过则跳转去验证
     *
     * @return true 已验证，false 未验证
     */
    public boolean verifyIdCard() {
        // An empty face path counts as not verified. The verification screen is started and the
        // caller gets false so it can stop its own flow.
        if (TextUtils.isEmpty(UserInfo.getInstance().getFacePath())) {
            startActivity(new Intent(this, IdCardVerifyActivity.class));
            return false;
        }
        return true;
    }

    public void showProgress(String msg) {
        // One dialog per activity is created once and reused; only its message changes between
        // calls.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void hideProgress() {
        // Does nothing when showProgress was never called or the dialog is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 标题栏返回
     */
    public void backFinish(View view) {
        finish();
    }

    protected void hideSoftKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
