// Stand-in for okhttputils' FileCallBack: saves the response body as destFileDir/destFileName, reporting
// progress (0..1 of the body's length, at each whole percent) on the main thread, and hands on the file.
package com.zhy.http.okhttp.callback;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

public abstract class FileCallBack extends Callback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        final long total = response.body().contentLength();
        File dir = new File(destFileDir);
        dir.mkdirs();
        File file = new File(dir, destFileName);
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long sum = 0;
            int percent = -1;
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
                sum += read;
                final float progress = total > 0 ? sum * 1f / total : 0f;
                // Progress is posted only when the whole percent changes, while okhttputils'
                // FileCallBack posts inProgress after every buffer read.
                if ((int) (progress * 100) == percent) continue;
                percent = (int) (progress * 100);
                OkHttpUtils.getInstance().getDelivery().post(() -> inProgress(progress, total, id));
            }
        }
        return file;
    }
}
