/*
 * A single static lookup backed by a private preferences file named device_info.
 */
package com.jy.library.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceInfo {

	/**
	 * An id made on first use and kept in the app's preferences, so it stays the same for this
	 * install.
	 */
	public static String getDeviceUuid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
		String uuid = prefs.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is on disk before it is returned.
			prefs.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}
}
