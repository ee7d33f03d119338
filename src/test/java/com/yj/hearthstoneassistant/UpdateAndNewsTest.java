/*
 * Tests the update check, data and app updates, and news against local HTTP and HTTPS servers set
 * to allow 100 draws. mainAfterUpdateCheck waits for the application's updateList and expects the
 * app-update and data-update dialogs to be shown in that order. The data-update tests confirm the
 * later dialog and wait for its progress dialog to close, whether the download succeeds or fails.
 * The app-update test follows the started UpdateService until it stops itself and checks the
 * installer intent.
 */
package com.yj.hearthstoneassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.jy.library.update.JsonMapUpdatable;
import com.jy.library.util.FileIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The servers start in each test, after Robolectric has installed its security provider, so the
 * HTTPS server uses the same one as the app; the app is made lazily, once they are up.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UpdateAndNewsTest {

	@Before
	public void serverUp() throws Exception {
		// Started before every test, not once per class, for the reason given on the class.
		AppTestSupport.startServer(100);
	}

	@After
	public void serverDown() {
		AppTestSupport.stopServer();
	}

	private static MainActivity mainAfterUpdateCheck(final HSApplication app) throws Exception {
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return app.updateList != null;
			}
		});
		// The update list has exactly two keys, and each of them differs from the local data.
		assertEquals("1.0.1", app.updateList.get("apk_version"));
		assertEquals("2", app.updateList.get("db_version"));
		assertEquals(2, app.updateList.size());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The app-update dialog is shown first and the data-update dialog second, so the data
		// dialog is the latest one.
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		assertEquals(2, dialogs.size());
		assertEquals(MainActivity.APP_UPDATE_FOUND_TEXT, shadowOf((AlertDialog) dialogs.get(0)).getMessage());
		assertEquals(MainActivity.DATABASE_UPDATE_FOUND_TEXT, shadowOf((AlertDialog) dialogs.get(1)).getMessage());
		return main;
	}

	/** Confirms the data update dialog and waits until its download's progress dialog closes. */
	private static ProgressDialog confirmDataUpdateUntilTheProgressCloses() throws Exception {
		// The latest alert dialog is the data-update dialog, the second of the two shown.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the click's handler show the progress dialog before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.toString(), progress instanceof ProgressDialog);
		// The progress dialog closes both after success and after failure, so both data-update
		// tests use this wait.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !progress.isShowing();
			}
		});
		return (ProgressDialog) progress;
	}

	@Test
	public void dataUpdateDownloadsUnpacksAndSavesTheKeys() throws Exception {
		HSApplication app = AppTestSupport.startedApp();
		mainAfterUpdateCheck(app);
		// Progress reaches 100 on success.
		assertEquals(100, confirmDataUpdateUntilTheProgressCloses().getProgress());
		String dataDir = app.getApplicationInfo().dataDir;
		// The downloaded zip is removed once it is unpacked, while its new image is kept.
		assertFalse(new File(dataDir + "/db/data.zip").exists());
		assertTrue(new File(dataDir + "/db/images/cards/NEW01.png").exists());
		String saved = FileIO.readUTF8(dataDir + "/main.json");
		// Only db_version is advanced in the saved file; apk_version keeps its local value, since
		// the app update was not taken.
		assertTrue(saved, saved.contains("\"db_version\":\"2\"") && saved.contains("\"apk_version\":\"1.0.0\""));
		Cursor cursor = app.cardDb.rawQuery("select cardName from cards where id = 'NEW01'", null);
		assertTrue(cursor.moveToFirst());
		assertEquals("新版巨龙", cursor.getString(0));
		cursor.close();
	}

	@Test
	public void failedDataDownloadClosesTheProgress() throws Exception {
		HSApplication app = AppTestSupport.startedApp();
		mainAfterUpdateCheck(app);
		// Stopping the servers after the dialogs have appeared makes the confirmed download fail.
		AppTestSupport.stopServer();
		try {
			confirmDataUpdateUntilTheProgressCloses();
		} finally {
			// Restarted in finally, so the servers are running again even if the wait timed out.
			AppTestSupport.startServer(100);
		}
		// After the failure the local db_version is still the old value.
		assertEquals("1", app.mainJsonMap.getKey("db_version", JsonMapUpdatable.FileLocation.LOCAL));
	}

	@Test
	public void appUpdateDownloadsTheApkAndStartsTheInstaller() throws Exception {
		final HSApplication app = AppTestSupport.startedApp();
		mainAfterUpdateCheck(app);
		((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent serviceIntent = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), serviceIntent.getComponent().getClassName());
		assertEquals("https://updates.example/download/hs_tool/hs_tool.apk", serviceIntent.getStringExtra("url"));

		// Robolectric does not run started services itself, so the service is built from the
		// recorded intent and given one start command.
		final ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, serviceIntent).create()
				.startCommand(0, 1);
		// The service stops itself once the download has ended.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(service.get()).isStoppedBySelf();
			}
		});
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The file is written to the temp folder under the data directory.
		assertEquals(new File(app.getApplicationInfo().dataDir, "temp").getPath(), apk.getParent());
		// The saved file must match the served file, compared as UTF-8 text.
		assertEquals(FileIO.readUTF8("stubs/server/files/download/hs_tool/hs_tool.apk"), FileIO.readUTF8(apk.getPath()));
	}

	/**
	 * With the server up, the news list shows the server's five titles, and clicking one opens its
	 * article in RaidersActivity.
	 */
	@Test
	public void newsFromTheServerOpenTheArticle() throws Exception {
		AppTestSupport.startedApp();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView news = (ListView) main.findViewById(R.id.lv_bulletin_article);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return news.getAdapter() != null;
			}
		});
		assertEquals(5, news.getAdapter().getCount());
		assertEquals("本周热门卡组 & 数据统计", news.getAdapter().getItem(0));
		assertEquals("玩家问答精选", news.getAdapter().getItem(4));

		// performItemClick with position 2 and id 2 stands for a tap on the third title; the view
		// argument can be null.
		news.performItemClick(null, 2, 2);
		Intent intent = shadowOf(main).getNextStartedActivity();
		RaidersActivity article = Robolectric.buildActivity(RaidersActivity.class, intent).setup().get();
		WebView web = (WebView) article.findViewById(R.id.raiders_web_view);
		assertEquals("http://www.news.example/wp/?p=203", shadowOf(web).getLastLoadedUrl());
	}
}
