package com.meltalia.duanqu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image download, the file cache keyed by URL (under duanqu/cache/ in FileStorage's base), and
 * bitmap scaling, cropping and encoding.
 */
public final class ImageUtil {

    public static String getCacheDir() {
        return FileStorage.getBaseDir() + "/duanqu/cache/";
    }

    /**
     * The cache file name of a URL: the URL with every character other than letters, digits, '.',
     * '_' and '-' replaced by '_'.
     */
    public static String cacheFileName(String url) {
        return url.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    public static String getCachePath(String url) {
        return getCacheDir() + cacheFileName(url);
    }

    /**
     * Where a picture the user keeps is copied to.
     */
    public static String getSavePath(String url) {
        return FileStorage.getBaseDir() + "/duanqu/pictures/" + cacheFileName(url);
    }

    /**
     * GETs the URL; null on any failure or a status other than 200.
     */
    public static byte[] downloadBytes(Context context, String url) {
        if (url == null) {
            return null;
        }
        try {
            HttpResponse response = new SoapClient().createHttpClient(context).execute(new HttpGet(url));
            if (response.getStatusLine().getStatusCode() != 200) {
                return null;
            }
            return EntityUtils.toByteArray(response.getEntity());
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    public static void saveCache(String url, byte[] data) {
        if (url == null || data == null) {
            return;
        }
        new File(getCacheDir()).mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(getCachePath(url));
            out.write(data);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            new File(getCachePath(url)).delete();
        }
    }

    /**
     * The cached bytes of a URL, null when not cached.
     */
    public static byte[] readCacheFile(String url) {
        if (url == null) {
            return null;
        }
        File file = new File(getCachePath(url));
        if (!file.exists()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap loadCachedBitmap(String url, int width, int height) {
        return TagImageLoader.decodeScaledFile(url, width, height);
    }

    public static Bitmap decodeScaledBytes(byte[] data, int width, int height) {
        return TagImageLoader.decodeScaledBytes(data, width, height);
    }

    /**
     * Decodes a file at a power-of-two reduction that keeps both sides at least width x height.
     */
    public static Bitmap decodeSampledFile(String path, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = Math.max(1, Math.min(opts.outWidth / width, opts.outHeight / height));
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * The cached picture of a URL as JPEG bytes of exactly width x height; null when not cached.
     */
    public static byte[] loadCachedJpeg(String url, int width, int height) {
        return scaleJpegBytes(readCacheFile(url), width, height);
    }

    public static byte[] scaleJpegBytes(byte[] data, int width, int height) {
        if (data == null) {
            return null;
        }
        return toJpeg(scaleBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), width, height));
    }

    /**
     * JPEG bytes of the bitmap, shrunk first to fit in maxWidth x maxHeight keeping its shape.
     */
    public static byte[] toJpegBytes(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        return toJpeg(scaleBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale)));
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        if (bitmap == null) {
            return null;
        }
        return scaleBitmap(bitmap, width, Math.max(1, bitmap.getHeight() * width / bitmap.getWidth()));
    }

    /**
     * Scales the bitmap to cover width x height keeping its shape, then cuts out the middle.
     */
    public static Bitmap resizeAndCrop(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Bitmap scaled = scaleBitmap(bitmap, Math.max(width, Math.round(bitmap.getWidth() * scale)),
                Math.max(height, Math.round(bitmap.getHeight() * scale)));
        return Bitmap.createBitmap(scaled, (scaled.getWidth() - width) / 2, (scaled.getHeight() - height) / 2, width,
                height);
    }

    public static Bitmap toRoundedBitmap(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /**
     * Draws overlay in the top right corner of a copy of bitmap.
     */
    public static Bitmap overlayBitmapRight(Bitmap bitmap, Bitmap overlay) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(output).drawBitmap(overlay, output.getWidth() - overlay.getWidth(), 0, null);
        return output;
    }

    private static byte[] toJpeg(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }
}
