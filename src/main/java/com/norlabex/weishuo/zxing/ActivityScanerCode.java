/*
 * Decodes a QR code or barcode from an image, hands its text back to the caller as an activity
 * result, then closes. The image comes either from the intent that started the screen, checked in
 * onCreate, or from a gallery pick that the album button starts and onActivityResult receives.
 * Both paths end in decode. decode always finishes with RESULT_OK and reports success or failure
 * only through result_type.
 */
package com.norlabex.weishuo.zxing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.ui.BaseActivity;
import com.google.zxing.Result;
import com.hyphenate.easeui.widget.EaseTitleBar;

import java.io.InputStream;

/**
 * 扫一扫：从相册选一张二维码图片（或别的应用发来的图片）识别，结果放在 result_type / result_string 里返回。
 * result_type 1 为识别成功，2 为识别失败
 */
public class ActivityScanerCode extends BaseActivity {
    private static final int REQUEST_CODE_PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scaner_code);
        EaseTitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle("扫一扫");
        titleBar.setLeftLayoutClickListener(v -> finish());
        findViewById(R.id.tv_album).setOnClickListener(v -> pickImage());
        // 分享过来的图片直接识别
        Uri sent = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        // Falls back to the intent's data URI when no EXTRA_STREAM is attached; with neither, the
        // screen stays open and waits for the album button.
        if (sent == null) {
            sent = getIntent().getData();
        }
        if (sent != null) {
            decode(sent);
        }
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a URI are ignored, so the screen stays open rather
        // than returning a failure.
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            decode(data.getData());
        }
    }

    private void decode(Uri uri) {
        Result result = null;
        // Any failure to open the stream or to decode it is swallowed, so result stays null and
        // the caller gets the failure type with an empty string.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            result = RxQrBarTool.decodeFromPhoto(bitmap);
        } catch (Exception ignored) {
        }
        Bundle bundle = new Bundle();
        if (result != null) {
            bundle.putInt("result_type", 1);
            bundle.putString("result_string", result.getText());
        } else {
            bundle.putInt("result_type", 2);
            bundle.putString("result_string", "");
        }
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }
}
