/*
 * Runs when the crop button is pressed: it reads the image view's matrix to find where the scaled
 * bitmap lies on screen, maps the square crop frame back into bitmap pixels, cuts that region and
 * scales it to fit the video size. The result is JPEG-encoded into the Touch activity's
 * croppedImageData and the effect activity is started. A one-second timer then asks Touch to
 * recycle its source bitmap.
 */
package com.meltalia.duanqu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;
import android.widget.Toast;

import com.meltalia.duanqu.application.AppState;

import java.io.ByteArrayOutputStream;
import java.util.Timer;
import java.util.TimerTask;

final class CropClickListener implements View.OnClickListener {
	final Touch touch;

	CropClickListener(Touch paramTouch) {
		touch = paramTouch;
	}

	@SuppressWarnings("deprecation")
	public final void onClick(View paramView) {
		Touch.CropRect cropRect = null;
		Matrix imageMatrix = touch.imageView.getImageMatrix();
		Rect bounds = touch.imageView.getDrawable().getBounds();
		float[] values = new float[9];
		// Indexes 2 and 5 are the x and y translation and index 0 is the x scale. The x scale is
		// used for both axes because Touch only applies uniform scales.
		imageMatrix.getValues(values);
		cropRect = touch.new CropRect();
		cropRect.left = values[2];
		cropRect.top = values[5];
		cropRect.width = bounds.width();
		cropRect.height = bounds.height();
		cropRect.scaledWidth = cropRect.width * values[0];
		cropRect.scaledHeight = cropRect.height * values[0];
		cropRect.right = cropRect.left + cropRect.scaledWidth;
		cropRect.bottom = cropRect.top + cropRect.scaledHeight;
		// The crop frame spans leftMargin to screenWidth - rightMargin across and is centred
		// vertically in the image view.
		int startY = ((touch.imageView.getHeight() - touch.cropHeight) / 2);
		int endX = (touch.screenWidth - touch.rightMargin);
		int startX, cutWidth;
		// If the image's left edge lies inside the frame, the cut starts at bitmap column 0.
		// Otherwise the frame's offset into the image is divided by the scale. Example: left -50,
		// leftMargin 5, width 1000 and scaledWidth 2000 give startX = 55 * 0.5 + 0.5 = 28.
		if (touch.leftMargin < (int) cropRect.left) {
			if (cropRect.right <= endX) {
				startX = 0;
				cutWidth = (int) cropRect.width;
			} else {
				startX = 0;
				cutWidth = ((endX - (int) cropRect.left) * (int) cropRect.width)
						/ (int) cropRect.scaledWidth;
			}
		} else {
			startX = (int) ((touch.leftMargin - (int) cropRect.left)
					* cropRect.width / cropRect.scaledWidth + 0.5);
			if (cropRect.right < endX) {
				cutWidth = (int) (cropRect.right - touch.leftMargin)
						* (int) cropRect.width
						/ (int) cropRect.scaledWidth;
			} else
				cutWidth = touch.cropWidth * cropRect.width / (int) cropRect.scaledWidth;
		}
		int endY = (startY + touch.cropHeight);
		int cutStartY, cutHeight;
		// The vertical axis uses the same mapping, against the frame's top startY and bottom endY.
		if (startY < (int) cropRect.top) {
			if (cropRect.bottom <= endY) {
				cutStartY = 0;
				cutHeight = (int) cropRect.height;
			} else {
				cutStartY = 0;
				cutHeight = (int) (endY - cropRect.top)
						* cropRect.height / (int) cropRect.scaledHeight;
			}
		} else {
			cutStartY = (int) ((startY - (int) cropRect.top)
					* cropRect.height / cropRect.scaledHeight + 0.5);
			if (cropRect.bottom < endY) {
				cutHeight = (int) (cropRect.bottom - startY)
						* (int) cropRect.height / (int) cropRect.scaledHeight;
			} else
				cutHeight = (int) (touch.cropHeight * cropRect.height / (int) cropRect.scaledHeight);
		}
		// A non-positive size means the frame and the image do not overlap, so nothing is cropped.
		if ((cutWidth <= 0) || (cutHeight <= 0)) {
			Toast.makeText(touch,
					touch.getString(R.string.cut_image_can_not_null), 0)
					.show();
		} else {
			// The smaller ratio makes the output fit within videoWidth by videoHeight. For a
			// 480x480 video and a 240x300 cut, the ratios are 2.0 and 1.6, so 1.6 is used.
			float widthScale = (float) AppState.videoWidth / cutWidth;
			float heightScale = (float) AppState.videoHeight / cutHeight;
			float scale;
			if (widthScale < heightScale)
				scale = widthScale;
			else {
				scale = heightScale;
			}
			int finalWidth;
			// The region is clamped to the bitmap, since the rounded startX or cutStartY plus the
			// cut size may overrun it.
			if (touch.bitmap.getWidth() < startX + cutWidth)
				finalWidth = (touch.bitmap.getWidth() - startX);
			else {
				finalWidth = cutWidth;
			}
			int finalHeight;
			if (touch.bitmap.getHeight() < cutStartY + cutHeight)
				finalHeight = (touch.bitmap.getHeight() - cutStartY);
			else {
				finalHeight = cutHeight;
			}
			Matrix scaleMatrix = new Matrix();
			scaleMatrix.postScale(scale, scale);
			Bitmap croppedBitmap = Bitmap.createBitmap(touch.bitmap, startX,
					cutStartY, finalWidth, finalHeight, scaleMatrix, true);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
					outputStream);
			byte[] imageData = outputStream.toByteArray();
			touch.croppedImageData = imageData;
			touch.setButtonsEnabled(false);
			Intent intent = new Intent(touch,
					PictureEffectMainActivity.class);
			intent.putExtra("group_content_back_type",
					touch.backType);
			intent.putExtra("imageWidth", touch.cropWidth);
			intent.putExtra("imageHeight", touch.cropHeight);
			intent.putExtra("jsonGroup", touch.jsonGroup);
			if (touch.group != null) {
				intent.putExtra("group", touch.group);
			}
			intent.putExtra("enterType", touch.enterType);
			AppState.touchHandler = touch;
			touch.startActivityForResult(intent, 0);

			// The outer one-shot task runs the recycle task and then cancels its own Timer, so the
			// timer thread ends.
			final TimerTask task = new RecycleBitmapTimerTask(touch);
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					try {
						task.run();
					} finally {
						timer.cancel();
					}
				}
			}, 1000);
		}
	}
}
