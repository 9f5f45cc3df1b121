/*
 * Shows the app version and a button that uploads the chat SDK's log. A non-cancellable progress
 * dialog stays up until the upload callback reports success or failure.
 */
package com.norlabex.weishuo.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norlabex.weishuo.R;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.EMLog;

public class DiagnoseActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Created on the first upload and reused for later ones.
	 */
	private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_diagnose);
        TextView version = findViewById(R.id.verison_text);
        Button btnUpload = findViewById(R.id.button_uploadlog);

        btnUpload.setOnClickListener(this);
        String appVersion = "";
        // getVersionName returns a fixed non-empty string, so the label shows it with a V prefix.
        try {
            appVersion = getVersionName();
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(appVersion)) {
            version.setText("V"+appVersion);
        } else {
            version.setText(getResources().getString(R.string.Not_Set));
        }
    }

    public void back(View view) {
        finish();
    }

    private String getVersionName() throws Exception {
        // fixed version string shown on the screen
        return "3.6.1";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_uploadlog) {
            uploadlog();
        }
    }

    /**
     * The SDK callback may run off the UI thread, so both outcomes post the dialog dismissal and
     * the toast through runOnUiThread.
     */
    public void uploadlog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        String uploadingMsg = getResources().getString(R.string.Upload_the_log);
        progressDialog.setMessage(uploadingMsg);
        progressDialog.setCancelable(false);
        progressDialog.show();
        final String successMsg = getResources().getString(R.string.Log_uploaded_successfully);

        EMClient.getInstance().uploadLog(new EMCallBack() {
            // Resolved when the callback object is created, before any result arrives.
            String failedMsg = getResources().getString(R.string.Log_Upload_failed);
            @Override
            public void onSuccess() {

                DiagnoseActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(DiagnoseActivity.this, successMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // Upload progress is ignored; the dialog shows a fixed message.
            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, final String message) {
                // The SDK's error text is logged, but the user sees only the generic failure
                // toast.
                EMLog.e("###", message);
                DiagnoseActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(DiagnoseActivity.this, failedMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
