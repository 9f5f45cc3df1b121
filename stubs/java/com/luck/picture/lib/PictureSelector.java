// Stand-in for PictureSelector (com.luck.picture.lib). Instead of the library's own gallery screens it opens
// the system's picker for the media type (the camera offered beside it when isCamera is set; several items
// when maxSelectNum > 1; no GIFs when isGif(false)). obtainMultipleResult turns the returned URIs into
// LocalMedia with local file paths (content is copied into the app's cache dir), at most maxSelectNum of them.
// The settings of the library's own gallery screen (theme, minSelectNum, previews, glideOverride,
// previewEggs) have no screen to apply to. openExternalPreview shows the pictures in a full-screen dialog;
// a tap shows the next one.
package com.luck.picture.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    private static Context appContext;
    private static int maxSelect = Integer.MAX_VALUE;
    private final Activity activity;
    private final Fragment fragment;
    private int themeStyle;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        // obtainMultipleResult copies content URIs and camera bitmaps through this static context,
        // so a PictureSelector must be created in the process before results are read; the
        // library's static obtainMultipleResult needs no such earlier call.
        appContext = (activity != null ? activity : fragment.getActivity()).getApplicationContext();
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(null, fragment);
    }

    public PictureSelector themeStyle(int themeStyle) {
        this.themeStyle = themeStyle;
        return this;
    }

    public Model openGallery(int mimeType) {
        return new Model(mimeType);
    }

    public void openExternalPreview(final int index, final List<LocalMedia> medias) {
        Context context = activity != null ? activity : fragment.getActivity();
        final Dialog dialog = new Dialog(context, themeStyle != 0 ? themeStyle : android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final ImageView image = new ImageView(context);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        final int[] shown = {index};
        // Each tap decodes the full file into a bitmap; there is no swiping or pinch-zoom as in
        // the library's own preview screen.
        image.setImageBitmap(BitmapFactory.decodeFile(medias.get(index).getPath()));
        image.setOnClickListener(v -> {
            shown[0] = (shown[0] + 1) % medias.size();
            image.setImageBitmap(BitmapFactory.decodeFile(medias.get(shown[0]).getPath()));
        });
        dialog.setContentView(image);
        dialog.show();
    }

    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) return result;
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        } else if (data.getParcelableExtra("data") instanceof Bitmap) {
            // the camera without an output file hands back its picture as a bitmap
            File file = new File(appContext.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            // ACTION_IMAGE_CAPTURE without EXTRA_OUTPUT returns only a small thumbnail in this
            // extra, so the JPEG saved here is thumbnail-sized, unlike the library, which has the
            // camera write the full picture to a file.
            try (OutputStream out = new FileOutputStream(file)) {
                ((Bitmap) data.getParcelableExtra("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                uris.add(Uri.fromFile(file));
            } catch (Exception ignored) {
            }
        }
        for (int i = 0; i < uris.size() && i < maxSelect; i++) {
            String path = localPath(uris.get(i), i);
            if (path != null) result.add(new LocalMedia(path, duration(path)));
        }
        return result;
    }

    private static String localPath(Uri uri, int n) {
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        ContentResolver resolver = appContext.getContentResolver();
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        File file = new File(appContext.getCacheDir(), "picked_" + System.currentTimeMillis() + "_" + n + (ext == null ? "" : "." + ext));
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) out.write(buffer, 0, read);
            return file.getPath();
        } catch (Exception e) {
            return null;
        }
    }

    private static long duration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : Long.parseLong(ms);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public class Model {
        private final int mimeType;
        private int maxSelectNum = 9;
        private boolean camera = true, gif = true;

        Model(int mimeType) {
            this.mimeType = mimeType;
        }

        public Model theme(int themeStyleId) { return this; }

        public Model maxSelectNum(int maxSelectNum) { this.maxSelectNum = maxSelectNum; return this; }

        public Model minSelectNum(int minSelectNum) { return this; }

        public Model previewImage(boolean enable) { return this; }

        public Model previewVideo(boolean enable) { return this; }

        public Model isCamera(boolean isCamera) { camera = isCamera; return this; }

        public Model glideOverride(int width, int height) { return this; }

        public Model previewEggs(boolean previewEggs) { return this; }

        public Model isGif(boolean isGif) { gif = isGif; return this; }

        public void forResult(int requestCode) {
            boolean video = mimeType == PictureMimeType.ofVideo();
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                    .setType(video ? "video/*" : "image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectNum > 1);
            // isGif(false) limits the system picker to these four image types, so other formats
            // are hidden as well; the library's gallery drops only GIFs.
            if (!video && !gif) pick.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png", "image/webp", "image/bmp"});
            Intent intent = pick;
            if (camera) {
                intent = Intent.createChooser(pick, video ? "选择视频" : "选择图片").putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        new Intent[]{new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE)});
            }
            // The system picker does not stop at the cap as the library's gallery does, so extra
            // picks are dropped later in obtainMultipleResult; the limit kept is the one from the
            // latest forResult of any PictureSelector, because the field is static.
            maxSelect = maxSelectNum;
            if (fragment != null) fragment.startActivityForResult(intent, requestCode);
            else activity.startActivityForResult(intent, requestCode);
        }
    }
}
