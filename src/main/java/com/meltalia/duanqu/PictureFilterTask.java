/*
 * Runs one filter file over the activity's originalImage on a background thread through magicUtil
 * and stores the result as JPEG bytes in processedImage. Back on the UI thread it shows the
 * result, closes the progress dialog and sets ready again. It reads and writes the activity's
 * fields directly.
 */
package com.meltalia.duanqu;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * 在后台用滤镜文件处理原图，完成后显示结果
 */
final class PictureFilterTask extends AsyncTask<Object, Void, Bitmap> {

	final PictureEffectMainActivity activity;

	final String filterFile;

	final ProgressDialog dialog;

	PictureFilterTask(PictureEffectMainActivity activity, String filterFile, ProgressDialog dialog) {
		this.activity = activity;
		this.filterFile = filterFile;
		this.dialog = dialog;
	}

	@Override
	protected Bitmap doInBackground(Object... params) {
		return processImage();
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		this.activity.dismissDialog(dialog);
		if (result != null) {
			this.activity.filterImage.setImageBitmap(result);
			this.activity.filterFgImage.setBackgroundColor(0);
			this.activity.filterFgImage.setImageDrawable(null);
		}
		// Set whatever the outcome, so a failed run still lets the user choose again.
		this.activity.ready = true;
		super.onPostExecute(result);
	}

	private Bitmap processImage() {
		Bitmap result = null;
		Bitmap bitmap = null;
		Bitmap source = null;
		boolean apiOpen = false;
		try {
			this.activity.magicUtil.dmApiOpen();
			apiOpen = true;
			this.activity.magicUtil.setupApk(this.activity);
			source = BitmapFactory.decodeByteArray(this.activity.originalImage, 0, this.activity.originalImage.length);
			// Drawing into an ARGB_8888 bitmap makes every pixel 4 bytes, matching the buffer
			// sizes and the depth 32 passed below; a 640x480 image needs 1,228,800 bytes per
			// buffer.
			bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(source, 0, 0, new Paint());
			ByteBuffer fSrc = ByteBuffer.allocate(bitmap.getWidth() * bitmap.getHeight() * 4);
			bitmap.copyPixelsToBuffer(fSrc);
			ByteBuffer fDst = ByteBuffer.allocate(bitmap.getWidth() * bitmap.getHeight() * 4);
			bitmap.copyPixelsToBuffer(fDst);
			// This is fDst's backing array, so whatever the filter leaves in it is what
			// copyPixelsFromBuffer loads back.
			byte[] bToPro = fDst.array();
			this.activity.magicUtil.imEffectByFile(filterFile, bitmap.getWidth(), bitmap.getHeight(), 32, fSrc.array(),
			bitmap.getWidth(), bitmap.getHeight(), 32, bToPro);
			// copyPixelsToBuffer left the position at the end; rewinding lets the copy back start
			// at the first byte.
			fDst.position(0);
			bitmap.copyPixelsFromBuffer(fDst);
			this.activity.magicUtil.dmApiClose();
			// Cleared so the catch block does not close the API a second time.
			apiOpen = false;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			this.activity.processedImage = baos.toByteArray();
			result = bitmap;
		} catch (OutOfMemoryError e) {
			if (apiOpen) {
				this.activity.magicUtil.dmApiClose();
			}
			if (source != null) {
			    source.recycle();
			}
			if (bitmap != null) {
			    bitmap.recycle();
			}
			if (result != null) {
				result.recycle();
				result = null;
			}
			// The original is used only when no earlier filter result exists; the method then
			// returns null, and the preview keeps its current picture.
			if (this.activity.processedImage == null) {
			    this.activity.processedImage = this.activity.originalImage;
			}
			e.printStackTrace();
		}
		return result;
	}
}
