/*
 * Robolectric checks for JsonUtil reading from a served URL, files and assets, for
 * DateUtil.getWeek naming each weekday, and for ServiceUtil matching names against a shadowed
 * ActivityManager.
 */
package com.jy.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import appserver.StubServer;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilTest {

	@Test
	public void jsonUtilReadsUrlsFilesAndAssetsAndWrites() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String dataDir = context.getApplicationInfo().dataDir;
		// Written before the server starts, into the folder it serves; the é checks that UTF-8
		// survives both writing and fetching.
		JsonUtil.writeJsonFile("{\"a\":[1,\"é\"]}", dataDir + "/served/download/o.json");
		JsonUtil.writeJsonFile("[{\"b\":2}]", dataDir + "/served/download/a.json");
		StubServer server = new StubServer(new File(dataDir, "served"), 8099, 1);
		try {
			String base = "http://localhost:8099/download/";
			assertEquals("é", JsonUtil.readJsonObjectFromUrl(base + "o.json").getJSONArray("a").getString(1));
			assertEquals(2, JsonUtil.readJsonArrayFromUrl(base + "a.json").getJSONObject(0).getInt("b"));
			// A missing URL, an object read as an array, and an unknown host each give null rather
			// than throwing.
			assertNull(JsonUtil.readJsonStringFromUrl(base + "none.json"));
			assertNull(JsonUtil.readJsonArrayFromUrl(base + "o.json"));
			assertNull(JsonUtil.readJsonObjectFromUrl("http://unknown.invalid/"));
		} finally {
			server.stop();
		}
		assertEquals(1, JsonUtil.readJsonObjectFromFile(dataDir + "/served/download/o.json").getJSONArray("a").getInt(0));
		assertEquals(1, JsonUtil.readJsonArrayFromFile(dataDir + "/served/download/a.json").length());
		// A missing file gives null, as does a missing asset below.
		assertNull(JsonUtil.readJsonObjectFromFile(dataDir + "/none.json"));
		assertTrue(JsonUtil.readJsonStringFromAsset("main.json", context).contains("apk_version"));
		assertNull(JsonUtil.readJsonStringFromAsset("none.json", context));
	}

	@Test
	public void getWeekNamesEachDay() {
		Calendar c = Calendar.getInstance();
		// Noon, so adding whole days can't cross into another day even when a clock change shifts
		// the time by an hour.
		c.set(2026, Calendar.DECEMBER, 13, 12, 0);
		String days = "";
		for (int i = 0; i < 7; i++) {
			// Seven consecutive days must give the seven names in order, one per day.
			days += DateUtil.getWeek(c.getTimeInMillis() + i * 86400000L) + ",";
		}
		assertEquals("星期天,星期一,星期二,星期三,星期四,星期五,星期六,", days);
	}

	@Test
	public void serviceUtilMatchesExactNames() {
		Context context = RuntimeEnvironment.getApplication();
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = "com.yj.hearthstoneassistant";
		// The shadow replaces the manager's process list, so only this name is running.
		shadowOf(manager).setProcesses(Arrays.asList(process));
		ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
		service.service = new ComponentName("com.yj.hearthstoneassistant", "com.yj.hearthstoneassistant.UpdateService");
		shadowOf(manager).setServices(Arrays.asList(service));

		assertTrue(ServiceUtil.isAppRunning(context, "com.yj.hearthstoneassistant"));
		// Names must match exactly; a prefix of the package is not enough.
		assertFalse(ServiceUtil.isAppRunning(context, "com.yj"));
		assertTrue(ServiceUtil.isServiceRunning(context, "com.yj.hearthstoneassistant.UpdateService"));
		// The service is matched by its full class name, so the short name fails.
		assertFalse(ServiceUtil.isServiceRunning(context, "UpdateService"));
	}
}
