/*
 * Screen for the shared files of the group in the groupId extra. files and names are filled
 * together, so a list position maps straight to a file. A click downloads that file into the app's
 * external files directory, a long press confirms and deletes it, and the title-bar button picks
 * content to upload. Blocking IM calls run on new threads and post UI changes back, and
 * SimpleCallBack reports upload and download results and reloads the list after a success.
 */
package com.norlabex.weishuo.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.utils.ToastUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMucSharedFile;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.hyphenate.easeui.widget.EaseTitleBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 群文件：列出群共享文件，上传本地文件，点击下载，长按删除
 */
public class SharedFilesActivity extends BaseActivity {
    /**
     * Checked in onActivityResult to recognise the file-picker result.
     */
    private static final int REQUEST_CODE_SELECT_FILE = 1;
    private String groupId;
    private final List<EMMucSharedFile> files = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_list);
        groupId = getIntent().getStringExtra("groupId");
        EaseTitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle("群文件");
        titleBar.setLeftLayoutClickListener(v -> finish());
        TextView tvRight = findViewById(R.id.tv_right);
        tvRight.setVisibility(android.view.View.VISIBLE);
        tvRight.setText("上传");
        tvRight.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
        });
        ListView listView = findViewById(R.id.list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> download(files.get(position)));
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            EMMucSharedFile file = files.get(position);
            new EaseAlertDialog(this, null, "确定删除" + file.getFileName() + "?", null, (confirmed, bundle) -> {
                if (confirmed) {
                    delete(file);
                }
            }, true).show();
            // Returning true consumes the long press, so no click follows.
            return true;
        });
        showFileList();
    }

    private void showFileList() {
        new Thread(() -> {
            try {
                // Asks for page 1 with up to 200 entries; files beyond that are not listed.
                List<EMMucSharedFile> list = EMClient.getInstance().groupManager().fetchGroupSharedFileList(groupId, 1, 200);
                runOnUiThread(() -> {
                    // Both lists are cleared and refilled in one step, so their positions stay
                    // aligned.
                    files.clear();
                    names.clear();
                    files.addAll(list);
                    for (EMMucSharedFile file : list) {
                        names.add(file.getFileName());
                    }
                    adapter.notifyDataSetChanged();
                });
            } catch (Exception e) {
                runOnUiThread(() -> ToastUtil.showToast(this, "获取群文件失败"));
            }
        }).start();
    }

    private void delete(EMMucSharedFile file) {
        new Thread(() -> {
            try {
                EMClient.getInstance().groupManager().deleteGroupSharedFile(groupId, file.getFileId());
                // Reloads only after the delete succeeded; showFileList starts its own thread.
                showFileList();
            } catch (Exception e) {
                runOnUiThread(() -> ToastUtil.showToast(this, "删除失败"));
            }
        }).start();
    }

    private void download(EMMucSharedFile file) {
        // Saved under the file's name in the app's external files directory, and the success toast
        // shows that path.
        File saved = new File(getExternalFilesDir(null), file.getFileName());
        EMClient.getInstance().groupManager().downloadGroupSharedFile(groupId, file.getFileId(), saved.getAbsolutePath(), new SimpleCallBack("已下载到" + saved.getAbsolutePath(), "下载失败"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_SELECT_FILE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // 选中的内容先拷到本地，再上传这个文件
        Uri uri = data.getData();
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // The local name is the last segment of the URI path: a path ending in "/report.pdf"
            // gives "report.pdf".
            File local = new File(getCacheDir(), new File(uri.getPath()).getName());
            try (FileOutputStream out = new FileOutputStream(local)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            // The hideProgress calls in SimpleCallBack close this progress.
            showProgress("正在上传");
            EMClient.getInstance().groupManager().asyncUploadGroupSharedFile(groupId, local.getAbsolutePath(), new SimpleCallBack("上传成功", "上传失败"));
        } catch (Exception e) {
            // Any failure while opening or copying ends here, and nothing is uploaded.
            ToastUtil.showToast(this, "无法读取该文件");
        }
    }

    /**
     * 上传、下载结束后提示并刷新列表
     */
    private class SimpleCallBack implements EMCallBack {
        /**
         * Toast texts chosen by the caller for each outcome.
         */
        private final String success;
        private final String failure;

        SimpleCallBack(String success, String failure) {
            this.success = success;
            this.failure = failure;
        }

        @Override
        public void onSuccess() {
            runOnUiThread(() -> {
                hideProgress();
                ToastUtil.showToast(SharedFilesActivity.this, success);
            });
            // Reloads the list after every success, downloads included; showFileList handles its
            // own threading.
            showFileList();
        }

        @Override
        public void onError(int code, String error) {
            runOnUiThread(() -> {
                hideProgress();
                ToastUtil.showToast(SharedFilesActivity.this, failure);
            });
        }

        @Override
        public void onProgress(int progress, String status) {
        }
    }
}
