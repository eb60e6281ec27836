/*
 * Lets an activity obtain an image and load it at a bounded size. showSourceDialog offers camera
 * or album, and launchPicker starts the matching system activity for a result. loadScaledBitmap
 * later turns a content Uri into a downsampled Bitmap, rotated by the orientation column the
 * provider reports. The caller's onActivityResult connects the two halves through request codes
 * 111 (album) and 112 (camera).
 */
package com.meltalia.duanqu.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.meltalia.duanqu.R;

/**
 * 图片采集器
 */
public final class ImagePicker {

    /**
     * Returns null when the query gives no cursor, no row, or no _data column. Otherwise the file
     * at that path is decoded by ImageUtil.decodeSampledFile within maxWidth by maxHeight.
     */
    public static Bitmap loadScaledBitmap(Context context, Uri photoUri, int maxWidth, int maxHeight) {
        String path = "";
        Cursor cursor = context.getContentResolver().query(photoUri, null, null, null, null);
        String orientation = "";

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // getColumnIndex returns -1 for a column the provider lacks, so a missing
                    // column becomes a null path or a null orientation.
                    int pathIndex = cursor.getColumnIndex("_data");
                    int orientationIndex = cursor.getColumnIndex("orientation");
                    path = pathIndex >= 0 ? cursor.getString(pathIndex) : null;
                    orientation = orientationIndex >= 0 ? cursor.getString(orientationIndex) : null;
                } else {
                    path = null;
                }
            } finally {
                // The cursor is closed in finally, so it is released even if reading a column
                // throws.
                cursor.close();
            }

            if (path != null) {
                ImageUtil img = new ImageUtil();
                Bitmap sampledBitmap = img.decodeSampledFile(path,
                        maxWidth, maxHeight);
                int degree;
                // A null or empty orientation means no rotation. Otherwise the text must parse as
                // an integer, such as "90", or parseInt throws NumberFormatException.
                if (orientation == null || "".equals(orientation)) {
                    degree = 0;
                } else {
                    degree = Integer.parseInt(orientation);
                }
                if (degree != 0) {
                    Matrix m = new Matrix();
                    int width = sampledBitmap.getWidth();
                    int height = sampledBitmap.getHeight();
                    m.setRotate(degree);
                    // createBitmap applies the rotation matrix with filtering and produces a new
                    // bitmap. For 90 or 270 degrees its width and height are swapped.
                    sampledBitmap = Bitmap.createBitmap(sampledBitmap, 0, 0, width, height, m, true);
                }

                return sampledBitmap;
            }
        }

        return null;
    }

    /**
     * srcMode 为 1 时从相册选择，否则调用相机拍照
     */
    public static void launchPicker(Activity context, int srcMode) {
        Intent intent;
        if (srcMode == 1) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.putExtra("return-data", true);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            // The album result reaches the activity's onActivityResult with request code 111.
            context.startActivityForResult(intent, 111);
        } else {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("return-data", true);
            // The camera result reaches onActivityResult with request code 112.
            context.startActivityForResult(intent, 112);
        }
    }

    public static void showSourceDialog(final Activity context) {
        CharSequence[] items = {context.getString(R.string.camera),
                context.getString(R.string.photo_album)};
        AlertDialog sourceDialog = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.choose))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Index 0 is the camera item and index 1 the album, so only 1 selects
                        // album mode.
                        int srcMode = which == 1 ? 1 : 0;
                        launchPicker(context, srcMode);
                    }
                }).create();
        sourceDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // The Back key dismisses the dialog and also finishes the host activity.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialogInterface.dismiss();
                    context.finish();
                }
                // Returning false leaves the key event unconsumed, so the default handling still
                // runs.
                return false;
            }
        });
        sourceDialog.show();
    }

}
