/*
 * An update prompt that downloads a new APK and hands it to the system installer. Tapping confirm
 * disables the button and starts an OkHttpUtils download into the external storage root, showing
 * the percentage in the content text. On success the file's package name and signing certificates
 * are checked against the running app, and only a match opens the installer through a FileProvider
 * or file URI. A forced update also hides the cancel button and divider and ignores touches
 * outside the dialog.
 */
package com.norlabex.weishuo.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.norlabex.weishuo.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.Arrays;

import okhttp3.Call;

public class VersionDialog extends AlertDialog {

    Context context;
    /**
     * When true, onCreate hides cancel and blocks outside-touch dismissal; the back key is ignored
     * whatever this flag says.
     */
    private boolean isForce;
    private String apkUrl;

    public VersionDialog(Context context, boolean isForce, String apkUrl) {
        super(context);
        this.context = context;
        this.isForce = isForce;
        this.apkUrl = apkUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.dialog_version);

        tvCancel = findViewById(R.id.tv_cancel);
        viewLine = findViewById(R.id.view_line);
        tvContent = findViewById(R.id.tv_content);

        if (isForce) {
            setCanceledOnTouchOutside(false);
            tvCancel.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
        }

        tvCancel.setOnClickListener(view -> dismiss());

        tvConfirm = findViewById(R.id.tv_confirm);

        tvConfirm.setOnClickListener(view -> {
            Log.d("100",apkUrl);
            // The file is saved as say.apk in the external storage root. The button is disabled
            // at once, so a second tap starts no second download.
            tvConfirm.setEnabled(false);
            OkHttpUtils.get().url(apkUrl)
                    .build()
                    .execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath(), "say.apk") {


                        @Override
                        public void onError(Call call, Exception e, int i) {

                            // Re-enabling lets the user retry; the content text keeps the last
                            // percentage shown.
                            tvConfirm.setEnabled(true);
                        }


                        @Override
                        public void onResponse(File file, int i) {
                            // A file whose package name or signer differs from the installed app
                            // is deleted and not installed, and the button becomes usable again
                            // for a retry.
                            if (!hasSameSigner(context, file)) {
                                file.delete();
                                tvConfirm.setEnabled(true);
                                return;
                            }
                            String path = file.getAbsolutePath();
                            installApp(context, path);

                        }

                        @Override
                        public void inProgress(float progress, long total, int id) {
                            super.inProgress(progress, total, id);
                            // The code treats progress as a fraction, so 0.473 becomes 47.3 after
                            // scaling and 47 after the int cast.
                            tvConfirm.setEnabled(false);
                            tvContent.setText("新版本已下载" + (int) (progress * 100) + "%");
                        }
                    });
        });

    }

    /**
     * These views are assigned in onCreate and stay null until it runs.
     */
    TextView tvConfirm;
    TextView tvCancel;
    TextView tvContent;
    View viewLine;

    // The back key does not close this dialog
    @Override
    public void onBackPressed() {
    }

    /**
     * True only when the archive can be parsed, carries at least one signature, has this app's
     * package name, and its signature array equals the installed one element by element.
     * Arrays.equals needs the same count and order, so an APK signed with two certificates never
     * matches an app signed with one; a lookup failure for the installed package also yields
     * false.
     */
    private static boolean hasSameSigner(Context context, File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] current = installed.signatures;
            return current != null && Arrays.equals(current, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void installApp(Context context, String fileSavePath) {
        context.startActivity(getInstallAppIntent(context, fileSavePath));
    }

    /**
     * Returns null when the file does not exist. NEW_TASK lets a context that is not an activity
     * start the installer, and on Android N and later the grant flags let the installer open the
     * content URI.
     */
    public static Intent getInstallAppIntent(Context context, String fileSavePath) {
        File file = new File(fileSavePath);
        if (!file.exists()) return null;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = getUriForFile(context, file);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        return intent;
    }

    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared in the app manifest, otherwise
            // getUriForFile throws.
            return FileProvider.getUriForFile(context, "com.norlabex.weishuo.fileProvider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * Like installApp but always builds a FileProvider URI and grants only read access, with no
     * version check and no existence check.
     */
    public void startInstallN(Context context, String filePath) {
        File file = new File(filePath);
        String authority = "com.norlabex.weishuo.fileProvider";
        Uri apkUri = FileProvider.getUriForFile(context, authority, file);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        context.startActivity(install);
    }

}
