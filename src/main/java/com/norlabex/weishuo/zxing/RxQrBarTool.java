/*
 * Copies a Bitmap's pixels into ZXing luminance input and runs a multi-format reader over it,
 * returning the decoded Result or null.
 */
package com.norlabex.weishuo.zxing;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码 / 条码工具
 */
public class RxQrBarTool {

    /**
     * 从图片里识别二维码或条码，识别不出返回 null
     */
    public static Result decodeFromPhoto(Bitmap photo) {
        if (photo == null) {
            return null;
        }
        int width = photo.getWidth();
        int height = photo.getHeight();
        int[] pixels = new int[width * height];
        // Reads all pixels row by row with a stride of width, the int ARGB layout that
        // RGBLuminanceSource takes.
        photo.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            // HybridBinarizer turns the luminance into black and white; a not-found or other
            // decode exception becomes null, the same as a null photo.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (Exception e) {
            return null;
        }
    }
}
