/*
 * Queues tag pictures for download and decodes images at a reduced size. queueTagImages stops the
 * LoadQueue, adds each tag picture URL that FileStorage does not report as cached, and restarts
 * the queue. decodeScaledFile and decodeScaledBytes share a two-pass approach: first read only the
 * image bounds, then pick an integer sample size and decode.
 */
package com.meltalia.duanqu.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meltalia.duanqu.data.handler.LoadQueue;
import com.meltalia.duanqu.model.response.tag.JsonTag;

import java.util.List;

public final class TagImageLoader {
	public static void queueTagImages(LoadQueue queue, List<JsonTag> tagList) {
		if(tagList != null) {
			// The queue is stopped while items are added and started again afterwards. A null list
			// leaves the queue untouched.
			queue.stop();
			for(int n = 0; n < tagList.size(); n++) {
				if(!FileStorage.isCachedFile(tagList.get(n).getPicUrl())) {
				    // Each item is keyed by its tag id, and 0 is passed as the third argument for
				    // every tag.
				    queue.addLoadItem(tagList.get(n).getPicUrl(), tagList.get(n).getTagId(), 0);
				}
			}
			queue.start();
		}
	}

	public static Bitmap decodeScaledFile(String file, int displayWidth, int displayHeight) {
		// A zero display size returns null at once, which also keeps the ratio divisions below
		// from dividing by zero.
		if(displayWidth == 0 || displayHeight == 0) return null;
		try {
			// The bitmap is read from the path that ImageUtil.getCachePath derives from file.
			String realFile = ImageUtil.getCachePath(file);
			BitmapFactory.Options opts = new BitmapFactory.Options();
	        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
	        // allocates no pixels.
	        opts.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(realFile, opts);

	        int oldWidth = opts.outWidth;
	        int oldHeight = opts.outHeight;
	        opts.inJustDecodeBounds = false;
	        int ratioWidth = oldWidth / displayWidth;
	        int ratioHeight = oldHeight / displayHeight;
	        try {
	        	// The smaller integer ratio is used, so neither side shrinks below the display
	        	// size. Example: 1200x900 into 400x400 gives ratios 3 and 2, so inSampleSize is 2
	        	// and a 600x450 bitmap is decoded. Ratios of 0 or 1 decode at full size.
	        	opts.inSampleSize = ratioWidth > ratioHeight?ratioHeight:ratioWidth;
	        } catch (ArithmeticException e) {
	            opts.inSampleSize = ratioWidth;
				e.printStackTrace();
			}
	        return BitmapFactory.decodeFile(realFile, opts);

		} catch (Exception e) {
			// Any exception during either pass becomes a null result.
			return null;
		}
	}
	
	/**
	 * Uses the same two-pass decoding as decodeScaledFile on an in-memory byte array. A null array
	 * throws inside the try block, so the method returns null.
	 */
	public static Bitmap decodeScaledBytes(byte[] imageBytes, int displayWidth, int displayHeight) {
		if(displayWidth == 0 || displayHeight == 0) return null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
	        opts.inJustDecodeBounds = true;
	        BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, opts);

	        int oldWidth = opts.outWidth;
	        int oldHeight = opts.outHeight;
	        opts.inJustDecodeBounds = false;
	        int ratioWidth = oldWidth / displayWidth;
	        int ratioHeight = oldHeight / displayHeight;
	        try {
	        	opts.inSampleSize = ratioWidth > ratioHeight?ratioHeight:ratioWidth;
	        } catch (ArithmeticException e) {
	            opts.inSampleSize = ratioWidth;
				e.printStackTrace();
			}
	        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, opts);

		} catch (Exception e) {
			return null;
		}

	}
}
