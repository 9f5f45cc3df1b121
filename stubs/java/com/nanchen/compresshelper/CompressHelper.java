// Stand-in for CompressHelper (com.nanchen.compresshelper): decodes a picture, scales it down to fit the
// maximum width and height (keeping its proportions, never enlarging), and writes it in the given format
// and quality under the destination folder with the given file name. A file that is not a decodable
// picture is handed back unchanged.
package com.nanchen.compresshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CompressHelper {
    private final Builder b;

    private CompressHelper(Builder builder) {
        b = builder;
    }

    public File compressToFile(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return file;
        float scale = Math.min(1f, Math.min(b.maxWidth / bounds.outWidth, b.maxHeight / bounds.outHeight));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (options.inSampleSize * 2 * scale <= 1f) options.inSampleSize *= 2;
        Bitmap decoded = BitmapFactory.decodeFile(file.getPath(), options);
        if (decoded == null) return file;
        int w = Math.max(1, Math.round(bounds.outWidth * scale)), h = Math.max(1, Math.round(bounds.outHeight * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, w, h, true);
        File dir = new File(b.destinationDirectoryPath);
        dir.mkdirs();
        File out = new File(dir, b.fileName != null ? b.fileName : file.getName());
        try (OutputStream os = new FileOutputStream(out)) {
            scaled.compress(b.compressFormat, b.quality, os);
        } catch (IOException e) {
            return file;
        }
        return out;
    }

    public static class Builder {
        private float maxWidth = 720, maxHeight = 960;
        private int quality = 80;
        private String fileName, destinationDirectoryPath;
        private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

        public Builder(Context context) {
            destinationDirectoryPath = context.getCacheDir().getPath();
        }

        public Builder setMaxWidth(float maxWidth) { this.maxWidth = maxWidth; return this; }

        public Builder setMaxHeight(float maxHeight) { this.maxHeight = maxHeight; return this; }

        public Builder setQuality(int quality) { this.quality = quality; return this; }

        public Builder setFileName(String fileName) { this.fileName = fileName; return this; }

        public Builder setCompressFormat(Bitmap.CompressFormat compressFormat) { this.compressFormat = compressFormat; return this; }

        public Builder setDestinationDirectoryPath(String path) { destinationDirectoryPath = path; return this; }

        public CompressHelper build() {
            return new CompressHelper(this);
        }
    }
}
