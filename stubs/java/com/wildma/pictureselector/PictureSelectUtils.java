// Stand-in for wildma's PictureSelectUtils: picks one picture from the gallery (ACTION_PICK) or takes one
// with the camera (ACTION_IMAGE_CAPTURE, which hands back its picture as a bitmap), and onActivityResult
// gives the picture as a local file in the app's cache dir ("" when nothing was picked). Cropping is not
// offered (the app passes cropEnabled false).
package com.wildma.pictureselector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PictureSelectUtils {
    private static final int GET_BY_ALBUM = 0x5A1, GET_BY_CAMERA = 0x5A2;

    public static void getByAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, GET_BY_ALBUM);
    }

    public static void getByCamera(Activity activity) {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), GET_BY_CAMERA);
    }

    public static String onActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
                                          boolean cropEnabled, int w, int h, int aspectX, int aspectY) {
        if (resultCode != Activity.RESULT_OK || data == null) return "";
        boolean album = requestCode == GET_BY_ALBUM && data.getData() != null;
        if (!album && !(requestCode == GET_BY_CAMERA && data.getParcelableExtra("data") instanceof Bitmap)) return "";
        File file = new File(activity.getCacheDir(), "picture_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            if (album) {
                try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
                    byte[] buffer = new byte[8192];
                    for (int read; (read = in.read(buffer)) != -1; ) out.write(buffer, 0, read);
                }
            } else {
                ((Bitmap) data.getParcelableExtra("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file.getPath();
        } catch (Exception e) {
            return "";
        }
    }
}
