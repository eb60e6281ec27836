package com.meltalia.duanqu.application;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap to bytes for share thumbnails: lossless PNG, or a smaller JPEG when that is too big.
 */
public final class BitmapConverter {

    public static byte[] toByteArray(Bitmap bitmap) {
        return compress(bitmap, Bitmap.CompressFormat.PNG, 100);
    }

    public static byte[] toCompressedByteArray(Bitmap bitmap) {
        return compress(bitmap, Bitmap.CompressFormat.JPEG, 80);
    }

    private static byte[] compress(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        return out.toByteArray();
    }
}
