/*
 * Hosts the motion liveness screens in one container, R.id.layout_top, and swaps fragments into it
 * through switchFragment. onCreate makes the status bar transparent and shows the start page, and
 * the public switchTo methods let fragments move between the settings, sequence and difficulty
 * pages. onActivityResult routes results from a started activity. A cancel returns to the start
 * page, and result code 257 sets a flag that onResume turns into a cancellation toast. Any other
 * code that comes with usable data opens the result fragment with those extras. Back presses go to
 * the top fragment first.
 */
package com.norlabex.weishuo.motion;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.motion.fragment.AbstractBaseFragment;
import com.norlabex.weishuo.motion.fragment.DifficultyDegreeSettingFragment;
import com.norlabex.weishuo.motion.fragment.LivenessResultFragment;
import com.norlabex.weishuo.motion.fragment.SequenceSettingFragment;
import com.norlabex.weishuo.motion.fragment.SettingFragment;
import com.norlabex.weishuo.motion.fragment.StartPageFragment;
import com.norlabex.weishuo.motion.util.PreferenceUtil;
import com.sensetime.liveness.motion.util.ToastUtil;

public class MotionActivity extends FragmentActivity {

    /**
     * Bundle keys under which onActivityResult adds the result code and the cloud internal error
     * code (-1 when absent) for the result fragment.
     */
    public static final String EXTRA_RESULT_CODE = "extra_result_code";
    public static final String ARG_CLOUD_INGTERNAL_CODE = "arg_cloud_internal_code";

    /**
     * Cached so that returning to the start page reuses one instance; every other page is created
     * anew on each switch.
     */
    private StartPageFragment mStartPageFragment = null;

    /**
     * Set by onActivityResult for result code 257 and consumed by the next onResume, which clears
     * it and shows the toast once.
     */
    private boolean mInterrupt = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // On Lollipop and later, the window draws its own status bar background, made transparent,
        // and content is laid out under it with stable insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            View decorView = getWindow().getDecorView();

            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            decorView.setSystemUiVisibility(option);
        }
        // From Marshmallow on, the translucent navigation flag is cleared as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            //去除透明状态栏和透明导航栏
            window.clearFlags((WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION));
            //添加支持绘制状态栏的Flag
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏背景为透明
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // Preferences are initialised before the layout is set and the start page is switched in.
        PreferenceUtil.init(this);
        setContentView(R.layout.activity_motion_main);

        switchFragment(Fragments.START, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mInterrupt) {
            mInterrupt = false;
            ToastUtil.show(this, "检测已取消");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the result code alone; requestCode is never inspected.
        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                mInterrupt = false;
                //清除云端返回的结果显示
                switchToMain();
                break;
            case 257:
                mInterrupt = true;
                break;
            default:
                mInterrupt = false;
                // Null data or a true inner-error flag leaves the current page in place. Otherwise
                // the returned extras become the result fragment's arguments; for example, result
                // 2 with no cloud code yields EXTRA_RESULT_CODE 2 and ARG_CLOUD_INGTERNAL_CODE -1.
                if (data != null && !data.getBooleanExtra("result_deal_error_inner", false)) {
                    Bundle args = data.getExtras();
                    args.putInt(EXTRA_RESULT_CODE, resultCode);
                    args.putInt(ARG_CLOUD_INGTERNAL_CODE, data.getIntExtra("result_cloud_internal_error", -1));
                    switchFragment(Fragments.RESULT, args);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment in layout_top gets first refusal: if its onBackPress returns true the event
        // is consumed, otherwise the activity's default back handling runs.
        Fragment topFragment = getSupportFragmentManager().findFragmentById(R.id.layout_top);
        if (topFragment instanceof AbstractBaseFragment) {
            if (!((AbstractBaseFragment) topFragment).onBackPress()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    private void switchFragment(final Fragments fragmentType, final Bundle args) {
        // Posted through runOnUiThread so callers on other threads can switch pages.
        // commitAllowingStateLoss lets the replace go through even after state has been saved, at
        // the cost of it not being restored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                AbstractBaseFragment fragment = null;
                switch (fragmentType) {
                    case START:
                        if (null == mStartPageFragment) {
                            mStartPageFragment = new StartPageFragment();
                        }
                        fragment = mStartPageFragment;
                        break;
                    case RESULT:
                        fragment = new LivenessResultFragment();
                        setFragmentArguments(fragment, args);
                        break;
                    case SETTING:
                        fragment = new SettingFragment();
                        break;
                    case SEQUENCE_SET:
                        fragment = new SequenceSettingFragment();
                        break;
                    case DIFFICULTY_SELECT:
                        fragment = DifficultyDegreeSettingFragment.newInstance();
                        break;
                    default:
                        break;
                }
                transaction.replace(R.id.layout_top, fragment);
                transaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * Merges args into the fragment's existing arguments bundle only; a fragment with no arguments
     * set receives nothing.
     */
    private void setFragmentArguments(Fragment fragment, Bundle args) {
        if (null != fragment && null != fragment.getArguments()) {
            fragment.getArguments().putAll(args);
        }
    }

    public void switchToSetting() {
        switchFragment(Fragments.SETTING, null);
    }

    public void switchToMain() {
        switchFragment(Fragments.START, null);
    }

    public void switchToSequenceSet() { switchFragment(Fragments.SEQUENCE_SET, null); }

    public void switchToDifficultySelect() { switchFragment(Fragments.DIFFICULTY_SELECT, null); }

    public enum Fragments {
        MAIN,
        START,
        RESULT,
        SETTING,
        DIFFICULTY_SELECT,
        SEQUENCE_SET
    }
}
