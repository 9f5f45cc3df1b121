/*
 * A slide-to-verify dialog. Dragging the seek bar moves the piece of an RxSwipeCaptcha view, and
 * releasing the bar asks the captcha to check the position. The captcha reports the outcome
 * through its match callback, which either locks the bar on success or resets the captcha and the
 * bar on failure. In both cases the result goes to the OnVerifyListener given at construction.
 */
package com.norlabex.weishuo.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.SeekBar;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.widget.RxSwipeCaptcha;

public class VerifyDialog extends AlertDialog {
    OnVerifyListener onVerifyListener;
    SeekBar seekBar;
    RxSwipeCaptcha ivCap;

    public VerifyDialog(Context context, OnVerifyListener onVerifyListener) {
        super(context);
        this.onVerifyListener = onVerifyListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.dialog_verify);

        ivCap = findViewById(R.id.iv_cap);
        seekBar = findViewById(R.id.dragBar);


        ivCap.createCaptcha();
        ivCap.setOnCaptchaMatchCallback(new RxSwipeCaptcha.OnCaptchaMatchCallback() {
            @Override
            public void matchSuccess(RxSwipeCaptcha rxSwipeCaptcha) {
                // The dialog is not dismissed here; the listener receives the dialog so it can
                // close it.
                seekBar.setEnabled(false);
                onVerifyListener.onVerify(VerifyDialog.this, true);
            }

            @Override
            public void matchFailed(RxSwipeCaptcha rxSwipeCaptcha) {
                Log.d("zxt", "matchFailed() called with: rxSwipeCaptcha = [" + rxSwipeCaptcha + "]");
                rxSwipeCaptcha.resetCaptcha();
                // Moving the progress back to 0 also fires onProgressChanged below, which returns
                // the captcha piece to its start.
                seekBar.setProgress(0);
                onVerifyListener.onVerify(VerifyDialog.this, false);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                ivCap.setCurrentSwipeValue(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The range is taken from the captcha at the start of each drag, so a progress
                // value passes to setCurrentSwipeValue unchanged as a swipe value.
                seekBar.setMax(ivCap.getMaxSwipeValue());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("zxt", "onStopTrackingTouch() called with: seekBar = [" + seekBar + "]");
                // The result arrives through matchSuccess or matchFailed above, not as a return
                // value.
                ivCap.matchCaptcha();
            }
        });

    }

    public interface OnVerifyListener {

        void onVerify(VerifyDialog dialog, boolean isSuccess);
    }
}
