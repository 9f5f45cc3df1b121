/*
 * Collects report evidence, which is up to six gallery pictures plus a written complaint, and
 * sends it to the server in two requests. Picked pictures are compressed on a worker thread into
 * the app cache and shown in the grid. The submit button checks for at least one picture and
 * non-empty text before sending anything. upLoadToServer posts every picture in one multipart
 * form; when the server answers with a list of stored image URLs, it hands that list to
 * commitReportAction, which joins it with commas and posts the report fields. One progress HUD
 * field is shared by both requests and is closed by their callbacks.
 */
package com.norlabex.weishuo.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.gridimageview.GridImageView;
import com.norlabex.weishuo.gridimageview.GridImageViewAdapter;
import com.norlabex.weishuo.utils.API;
import com.norlabex.weishuo.utils.HttpUtils;
import com.norlabex.weishuo.utils.ToastUtil;
import com.norlabex.weishuo.utils.Tool;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.nanchen.compresshelper.CompressHelper;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户举报类(带图片)
 */

public class ReportImagesActivity extends BaseActivity implements TextWatcher {

    /**
     * Grid of chosen pictures; its getImgDataList is the list that gets uploaded, so its size is
     * the picture count checked before submitting.
     */
    private GridImageView<LocalMedia> mGridImageView;
    /**
     * Shows the picture count as count/maxNum, e.g. 3/6; it is redrawn only after a delete.
     */
    private TextView mNumTextView;
    /**
     * Shows the text length over 200 and is set on every edit.
     */
    private TextView mContentNum;
    private EditText mEditText;
    /**
     * Replaced on each submit or pick, so the upload and report callbacks dismiss whichever HUD
     * was shown last.
     */
    private KProgressHUD kProgressHUD;

    /**
     * Cap on pictures in the grid; the gallery is opened allowing only the slots that remain.
     */
    private int maxNum = 6;
    private List<LocalMedia> LocalMedia = new ArrayList<>();

    //举报的用户id
    private String friendUserid;
    private String username;
    /**
     * Sent unchanged as the report's type field.
     */
    private String type;
    /**
     * Sent unchanged as the report's infoId field.
     */
    private String t_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_images);

        // The extras are read once here; a missing extra leaves its field null, and friendUserid,
        // type and t_id are later sent as they are.
        this.friendUserid = getIntent().getStringExtra("friendUserid");
        this.username = getIntent().getStringExtra("username");
        this.type = getIntent().getStringExtra("type");
        this.t_id = getIntent().getStringExtra("t_id");

        mGridImageView = (GridImageView<LocalMedia>) findViewById(R.id.gridView);
        mNumTextView = (TextView) findViewById(R.id.tv_num);
        mContentNum = (TextView) findViewById(R.id.content_num);
        mEditText = (EditText) findViewById(R.id.edit_report);
        // The activity itself is the text watcher, so each edit reaches onTextChanged and updates
        // the length counter.
        mEditText.addTextChangedListener(this);
        Button submitBtn = (Button) findViewById(R.id.btn_commit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, pictures first and then text, so an empty form only reports
                // the missing pictures.
                if (mGridImageView.getImgDataList().size() <= 0) {
                    ToastUtil.showToast("请上传图片证据");
                } else if (mEditText.getText().toString().isEmpty()) {
                    ToastUtil.showToast("请输入举报内容");
                } else {
                    // The HUD stays up through both network requests; it is dismissed in their
                    // callbacks, not here.
                    kProgressHUD = KProgressHUD.create(ReportImagesActivity.this)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setLabel("提交中...")
                            .setDetailsLabel("")
                            .setCancellable(true)
                            .setAnimationSpeed(2)
                            .setDimAmount(0.5f)
                            .show();

                    //上传文件到服务端
                    Map<String, String> map = new HashMap<String, String>();
                    // Only the user id goes with the files as a form field; the token is added as
                    // a header inside upLoadToServer.
                    map.put("userId", UserInfo.getInstance().getUid());
                    upLoadToServer(ReportImagesActivity.this, API.FILEUPLOADS, map, mGridImageView.getImgDataList());
                }
            }
        });

        mGridImageView.setAdapter(new GridImageViewAdapter<LocalMedia>() {
            @Override
            protected void onDisplayImage(Context context, ImageView imageView, LocalMedia model) {
                Picasso.with(context).load("file://" + model.getPath()).centerCrop().resize(400, 400).into(imageView);
            }

            // Opens the gallery for the free slots only: with 2 pictures already chosen, the user
            // may pick 1 to 4 more. The camera and GIFs are off, and the pick comes back through
            // onActivityResult with CHOOSE_REQUEST.
            @Override
            protected void onAddClick(Context context, List<LocalMedia> dataList) {
                // 进入相册
                PictureSelector.create(ReportImagesActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .theme(R.style.picture_default_style)
                        .maxSelectNum(maxNum - dataList.size())
                        .minSelectNum(1)
                        .previewImage(true)
                        .isCamera(false)
                        .glideOverride(160, 160)
                        .previewEggs(true)
                        .isGif(false)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }

            @Override
            protected void onDeleteClick(Context context, List<LocalMedia> dataList) {
                // After a removal the counter is redrawn from the adapter's list, e.g. 2/6.
                mNumTextView.setText(dataList.size() + "/" + maxNum);
            }

            @Override
            protected void onItemImageClick(Context context, int index, List<LocalMedia> imgDataList) {
                super.onItemImageClick(context, index, imgDataList);
                // Opens a full-screen preview that starts at the tapped picture.
                PictureSelector.create(ReportImagesActivity.this).themeStyle(R.style.picture_default_style).openExternalPreview(index, imgDataList);
            }

            @Override
            protected int getShowStyle() {
                return 0;
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    kProgressHUD = KProgressHUD.create(ReportImagesActivity.this)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setLabel("请稍后...")
                            .setDetailsLabel("")
                            .setCancellable(true)
                            .setAnimationSpeed(2)
                            .setDimAmount(0.5f)
                            .show();
                    // Compression reads and writes files, so it runs on a new thread; views are
                    // only touched back on the main looper.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Parses the picked media from the result intent.
                            final List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);

                            List<LocalMedia> resultList = new ArrayList<>();
                            for (LocalMedia localMedia : selectList) {
                                File cacheFile = new File(localMedia.getPath());
                                String filename = cacheFile.getName();
                                // Each picture is re-encoded as JPEG at quality 50, at most
                                // 720x960. It is written to the app's own cache folder under
                                // its original file name, so the picked photo stays as it is.
                                File newFile = new CompressHelper.Builder(ReportImagesActivity.this)
                                        .setMaxWidth(720)  // 最大宽度720
                                        .setMaxHeight(960) // 最大高度960
                                        .setQuality(50)    // 压缩质量50
                                        .setFileName(filename) // 设置你需要修改的文件名
                                        .setCompressFormat(Bitmap.CompressFormat.JPEG) // 设置压缩为jpg格式
                                        .setDestinationDirectoryPath(new File(getCacheDir(), "report").getAbsolutePath())
                                        .build()
                                        .compressToFile(cacheFile);

                                // The picked object itself gets the compressed path, so
                                // selectList, which holds the same objects, now points at the
                                // compressed files.
                                localMedia.setPath(newFile.getPath());
                                resultList.add(localMedia);
                            }

                            // Posted to the main looper because the HUD and the grid must be
                            // changed on the UI thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    kProgressHUD.dismiss();
                                    // The grid receives selectList, whose items were given their
                                    // compressed paths above.
                                    mGridImageView.setImageData(selectList, false);
                                }
                            });
                        }
                    }).start();
                    break;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the whole text from the field, so typing 15 characters shows 15/200; the 200 is
        // only displayed here.
        int length = mEditText.getText().toString().length();
        mContentNum.setText(length + "/" + 200);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Builds one multipart POST to url with every picture plus params, and goes on to
     * commitReportAction on a 200 answer that has data. If any file is gone from disk, it shows a
     * toast and returns before the request is built, so nothing is sent.
     */
    public void upLoadToServer(Context context, String url, Map<String, String> params, List<LocalMedia> fileList) {
        Map<String, String> headers = new HashMap<>();
        // Every upload carries these two headers, and the token comes from the current UserInfo.
        headers.put("Content-Disposition", "form-data;filename=enctype");
        headers.put("token", UserInfo.getInstance().getToken());

        PostFormBuilder builder = OkHttpUtils.post();
        builder.url(url);
        for (int i = 0; i < fileList.size(); i++) {
            File file = new File(fileList.get(i).getPath());
            if (!file.exists()) {
                ToastUtil.showToast("文件不存在，请修改文件路径");
                return;
            }
            // All files share the form field name file, and each keeps its own file name.
            builder.addFile("file", file.getName(), file);
        }
        builder.params(params)
                .headers(headers)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        // A network failure ends the flow: the HUD closes and the exception
                        // message is shown.
                        kProgressHUD.dismiss();
                        ToastUtil.showToast(e.getMessage().toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Both retCode and data must be present. When either is missing, or
                            // retCode is not 200, the server's message is shown, or an empty
                            // string if it has none.
                            if (obj.has("retCode") && obj.has("data")) {
                                int retCode = obj.optInt("retCode");
                                if (retCode == 200) {
                                    String data = obj.optString("data");
                                    Gson gson = new Gson();
                                    // data holds a JSON array of strings, e.g. ["a.jpg","b.jpg"],
                                    // which Gson turns into a List of URLs through the TypeToken.
                                    List<String> imgUrl = gson.fromJson(data, new TypeToken<List<String>>() {
                                    }.getType());

                                    //提交用户举报记录
                                    commitReportAction(imgUrl);
                                } else {
                                    kProgressHUD.dismiss();
                                    ToastUtil.showToast(obj.optString("message"));
                                }
                            } else {
                                kProgressHUD.dismiss();
                                ToastUtil.showToast(obj.optString("message"));
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON closes the HUD without a toast.
                            kProgressHUD.dismiss();
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 提交用户举报
     */
    private void commitReportAction(List<String> imgUrl) {
        // Joins the returned URLs, so [u1, u2] becomes "u1,u2"; the map below is serialized with
        // Tool.getGson and posted by HttpUtils.commitUserReport.
        String imgUrlStr = listToString(imgUrl, ',');
        Map map = new HashMap();
        map.put("userName", UserInfo.getInstance().getUsername());
        // The content is read from the field again here, after the upload finished, not at the
        // moment submit was pressed.
        map.put("content", mEditText.getText().toString());
        // The reported user's id goes in the reportUserName field.
        map.put("reportUserName", friendUserid);
        map.put("type", type);
        map.put("infoId", t_id);
        map.put("imgUrl", imgUrlStr);
        HttpUtils.commitUserReport(Tool.getGson(map), new StringCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                kProgressHUD.dismiss();
                ToastUtil.showToast("提交失败");
            }

            @Override
            public void onResponse(String response, int id) {
                // The HUD closes on every reply before parsing, since this is the last request of
                // a submit.
                kProgressHUD.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.has("retCode")) {
                        int retCode = obj.optInt("retCode");
                        if (retCode == 200) {
                            ToastUtil.showToast("提交成功，请等待审核！");
                            // Only a 200 closes the screen; any other reply leaves the form filled
                            // so the user can submit again.
                            finish();
                        } else {
                            ToastUtil.showToast(obj.optString("message"));
                        }
                    } else {
                        ToastUtil.showToast(obj.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Joins items through their toString with separator placed only between them: [a, b, c] with
     * ',' gives "a,b,c", a single item gives no separator, and an empty list gives an empty
     * string.
     */
    public String listToString(List list, char separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i));
            if (i < list.size() - 1) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }
}
