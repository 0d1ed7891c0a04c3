/*
 * Static image helpers that cannot be instantiated: a decode sampling factor for a requested size,
 * and the rotation in degrees recorded in a file's EXIF orientation tag.
 */
package com.solrivik.base.img;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.IOException;

public class BitmapUtils {

	private BitmapUtils() {
		throw new RuntimeException("BitmapUtils can not be instance");
	}

	public static int calculateInSampleSize(BitmapFactory.Options opt, int reqWidth, int reqHeight) {
		final int optW = opt.outWidth;
		final int optH = opt.outHeight;
		int inSampleSize = 1;
		// Images within both bounds keep 1; otherwise the larger rounded ratio wins, so 4000x3000
		// for a 1000x1000 target gives ratios 4 and 3, hence 4.
		if (optW > reqWidth || optH > reqHeight) {

			final int wRatio = Math.round((float) optW / (float) reqWidth);
			final int hRatio = Math.round((float) optH / (float) reqHeight);

			inSampleSize = wRatio > hRatio ? wRatio : hRatio;
		}

		return inSampleSize;
	}

	public static long getBitmapSize() {
		return 1;
	}

	/**
	 * 获取图片需要旋转的角度
	 */
	public static float getBitmapRotateDegree(String filePath) {
		ExifInterface exif;
		try {
			exif = new ExifInterface(filePath);
		} catch (IOException e) {
			exif = null;
		}
		// An unreadable file, a missing tag or any flipped orientation all give 0.
		float degrees = 0;
		if (exif != null) {
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
				default:
					degrees = 0;
					break;
			}
		}
		return degrees;
	}

}
