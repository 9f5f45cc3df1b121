/*
 * Shows a QR code with a name, either the current user's from UserInfo or a group's given through
 * showGroup, with buttons to save the image or share it to WeChat. For a user code, onCreate also
 * asks the server for the latest code and swaps the image and cache if it changed. Saving is split
 * in two: the save button only calls the PermissionListener and closes the dialog. executeTask
 * requests storage permission and runs a background task that downloads the shown code through
 * Glide, writes a JPEG and hands it to the gallery. showGroup must run before show(), because
 * onCreate reads its fields once.
 */
package com.norlabex.weishuo.ui.dialog;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.norlabex.weishuo.R;
import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.inteface.PermissionListener;
import com.norlabex.weishuo.utils.FileUtil;
import com.norlabex.weishuo.utils.HttpUtils;
import com.norlabex.weishuo.utils.ToastUtil;
import com.norlabex.weishuo.utils.WechatUtil;
import com.luck.picture.lib.permissions.RxPermissions;
import com.vondear.rxtool.RxFileTool;
import com.vondear.rxtool.RxImageTool;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MyQrcodeAlertDialog extends AlertDialog {
    public TextView tv_nick;
    public TextView tv_savepic;
    public TextView tv_sharefriend;

    public ImageView iv_qrcode;
    public ImageView iv_cancle;
    public TextView tv_content;
    private Context mContext;
    /**
     * The code URL currently shown. Both the background save task and sharing read this field, so
     * a server refresh changes what gets saved and shared.
     */
    private String qrCode;
    private boolean isGroup = false;
    /**
     * Used only if isGroup is set and this is non-empty; otherwise the user's own code and
     * nickname are shown even after showGroup.
     */
    private String groupQrCode = "";
    private String groupName = "";
    private PermissionListener permissionListener;

    public MyQrcodeAlertDialog(Context context, PermissionListener permissionListener) {
        super(context);
        mContext = context;
        this.permissionListener = permissionListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.dialog_myqrcode);

        // tv_nick holds the view with id tv_content, and tv_content the one with id tv_nick.
        tv_nick = findViewById(R.id.tv_content);
        tv_savepic = findViewById(R.id.tv_savepic);
        tv_sharefriend = findViewById(R.id.tv_sharefriend);
        iv_qrcode = findViewById(R.id.iv_qrcode);
        iv_cancle = findViewById(R.id.iv_cancle);
        tv_content = findViewById(R.id.tv_nick);

        qrCode = UserInfo.getInstance().getQrCode();
        String nickName = UserInfo.getInstance().getNickname();
        if (isGroup && !TextUtils.isEmpty(groupQrCode)) {
            qrCode = groupQrCode;
            nickName = groupName;
        }

        tv_nick.setText(nickName);
        Glide.with(mContext).load(qrCode).into(iv_qrcode);
        // Group codes are not refreshed from the server.
        if (!isGroup) {
            questPersonQRCode(qrCode);
        }

        iv_cancle.setOnClickListener(v -> dismiss());

        tv_savepic.setOnClickListener(v -> {
            // The dialog does not save here; it only notifies the listener and closes.
            if (permissionListener != null) {
                permissionListener.requestPermissions();
            }
            dismiss();
        });
        if (!isGroup) {
            tv_content.setText("扫描上面的二维码图案，加我之说好友");
        } else {
            tv_content.setText("扫描上面的二维码图案，加入之说群聊");
        }
        tv_sharefriend.setOnClickListener(v -> {
            // Shares the current qrCode value, so a code refreshed from the server is the one
            // shared.
            WechatUtil.getInstance().shareWechatComment(mContext, "YOUR_WECHAT_APP_ID", "之说聊天", "我正在使用\"之说\"，来找我聊天吧", qrCode);
            dismiss();
        });
    }

    private void questPersonQRCode(String qrcode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", UserInfo.getInstance().getUid());
        HttpUtils.getPersonQRCode(params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Only a reply with both keys and retCode 200 is used; any other reply or a
                    // network error leaves the shown code unchanged.
                    if (object.has("retCode") && object.has("data")) {
                        int retCode = object.optInt("retCode");
                        if (retCode == 200) {
                            String data = object.optString("data");
                            // 二维码有变化时更新缓存并刷新显示
                            if (!qrcode.equals(data)) {
                                UserInfo.getInstance().setQrCode(data);
                                qrCode = data;
                                Glide.with(mContext).load(data).into(iv_qrcode);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public void showGroup(String qrCode, String groupName) {
        this.isGroup = true;
        groupQrCode = qrCode;
        this.groupName = groupName;
    }


    public void executeTask() {
        // mContext must be a FragmentActivity, or this cast throws ClassCastException.
        RxPermissions rxPermission = new RxPermissions((FragmentActivity) mContext);
        //权限请求
        rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        new AvatarAsynctask().execute();
                    } else {
                        ToastUtil.showToast("请允许存储权限~");
                    }
                });
    }

    /**
     * Glide's get() blocks until the bitmap is ready, so loading and writing run on a background
     * thread. The task saves the code the dialog shows: the group's, or the user's own.
     */
    class AvatarAsynctask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // The file name uses the current time in milliseconds, so repeated saves produce
            // separate files under the SD card path.
            String path = RxFileTool.getSDCardPath() + System.currentTimeMillis() + "-qr" + ".jpg";
            try {
                // Loads at original size so the saved image keeps the source resolution.
                Bitmap bitmap = Glide.with(mContext).asBitmap().load(qrCode).into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                RxImageTool.save(bitmap, path,
                        Bitmap.CompressFormat.JPEG);
                // From KITKAT on, the file is handed to the media scanner; older versions insert
                // it through FileUtil instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    MediaScannerConnection.scanFile(getContext().getApplicationContext(),
                            new String[]{path},
                            new String[]{"image/jpeg"}, null);
                } else {
                    FileUtil.saveImgToMediaStore(mContext, path);
                }
                return path;
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            // Reached after an interrupted or failed load; onPostExecute turns the null into the
            // failure toast.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (TextUtils.isEmpty(s)) {
                    ToastUtil.showToast(mContext, "保存二维码失败");
                } else {
                    ToastUtil.showToast(mContext, "已保存到相册");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Copies src to dst through a 1 KB buffer. Any error is printed and swallowed, so the caller
     * cannot tell whether the copy finished. Both streams are closed in finally.
     */
    public void copy(File src, File dst) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setNickName(String name) {
        tv_nick.setText(name);
    }

    /**
     * Replaces the default save behaviour, including its dismiss, with the given listener.
     */
    public void setOnPositiveListener(View.OnClickListener listener) {
        tv_savepic.setOnClickListener(listener);
    }


    /**
     * Only works after show(), since the view is looked up in onCreate; the listener replaces the
     * WeChat share handler.
     */
    public void setOnNesitiveListener(View.OnClickListener listener) {
        tv_sharefriend.setOnClickListener(listener);
    }


}
