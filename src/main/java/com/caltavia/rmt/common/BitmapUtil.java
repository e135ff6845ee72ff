/*
 * Bitmap helpers: decode a file into a Bitmap, or turn any Drawable into one.
 */
package com.caltavia.rmt.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

public class BitmapUtil {

	/**
	 * The decoded image, or null when the file is missing or not an image.
	 */
	public static Bitmap getBitmapFromFile(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		// decodeFile also returns null when the file exists but cannot be decoded.
		return BitmapFactory.decodeFile(file.getPath());
	}

	/**
	 * Draws the drawable at its intrinsic size.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// The drawable's own bitmap is returned, so no new memory is allocated for this case.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// The drawable must report a positive intrinsic width and height, since createBitmap
		// rejects sizes below 1.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Bounds cover the whole canvas so the draw fills the new bitmap.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
