/*
 * Static view helpers for bitmaps in the data folder, text followed by an inline image, and
 * grayscale copies.
 */
package com.jy.library.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;

public class UIUtil {

	/**
	 * path is relative to the app's data folder, for example /db/images/cards/X.png. A missing
	 * file gives null.
	 */
	public static Bitmap getBitMap(Context context, String path) {
		return BitmapFactory.decodeFile(context.getApplicationInfo().dataDir + path);
	}

	/**
	 * The text followed by the drawable as an image span of the given size.
	 */
	public static SpannableStringBuilder getBuilder(View view, String text, int drawableId, int width, int height) {
		Drawable drawable = view.getResources().getDrawable(drawableId);
		drawable.setBounds(0, 0, width, height);
		// The added space is the character the image span replaces; with text "ab" the span covers
		// index 2 to 3.
		SpannableStringBuilder ssb = new SpannableStringBuilder(text + " ");
		// EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge out of the span.
		ssb.setSpan(new ImageSpan(drawable), text.length(), text.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}

	/**
	 * Sizes the image to the drawable's intrinsic width and height.
	 */
	public static SpannableStringBuilder getBuilder(View view, String text, int drawableId) {
		Drawable drawable = view.getResources().getDrawable(drawableId);
		return getBuilder(view, text, drawableId, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	}

	public static Bitmap toGrayscale(Bitmap bitmap) {
		// Draws into a new ARGB_8888 bitmap of the same size and leaves the source unchanged.
		Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix matrix = new ColorMatrix();
		// Zero saturation turns each pixel's color into a gray of matching luminance while keeping
		// its alpha.
		matrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(gray).drawBitmap(bitmap, 0, 0, paint);
		return gray;
	}
}
