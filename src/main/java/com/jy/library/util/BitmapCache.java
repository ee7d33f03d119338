/*
 * Process-wide singleton that memoizes decoded bitmaps by path, with lazy creation and lookups
 * both done under a lock.
 */
package com.jy.library.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;

public class BitmapCache {
	private static BitmapCache cache = null;
	private HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	public static synchronized BitmapCache getInstance() {
		if (cache == null) {
			cache = new BitmapCache();
		}
		return cache;
	}

	/**
	 * Loads each path once through UIUtil.getBitMap and hands back the same bitmap after.
	 */
	public synchronized Bitmap getBitmap(String path, Context context) {
		// Checking the key rather than the value caches a null decode too, so that path is never
		// retried.
		if (!bitmaps.containsKey(path)) {
			bitmaps.put(path, UIUtil.getBitMap(context, path));
		}
		return bitmaps.get(path);
	}
}
