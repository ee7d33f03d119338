/*
 * Exercises the sliding menu and the web pages it opens: the cache size and version shown in the
 * menu, cleaning the cache, the guide, video and key entries, closing the menu by touching beside
 * it, and the double back press that exits. openMenu checks the menu's visibility before and after
 * pressing its button, and is also used on other screens that carry the same menu.
 */
package com.yj.hearthstoneassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jy.library.util.FileIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MenuAndPagesTest {

	private static String loadedUrl(Activity activity, int webViewId) {
		return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
	}

	/** Presses the screen's menu button and checks that the menu now shows beside the content. */
	private static View openMenu(Activity activity) {
		// The menu container is found as the parent of one of its buttons, and it starts out
		// hidden.
		View menu = (View) activity.findViewById(R.id.menu_btn_raiders).getParent();
		assertEquals(View.GONE, menu.getVisibility());
		CardSearchTest.findByText(activity.getWindow().getDecorView(), "菜单").performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		return menu;
	}

	@Test
	public void slidingMenuOpensPagesShowsCacheAndVersion() throws Exception {
		HSApplication app = AppTestSupport.startedApp();
		String temp = app.getApplicationInfo().dataDir + "/temp";
		// 12 × 1024 NUL characters take one byte each in UTF-8, so 12288 bytes are shown as 12KB.
		FileIO.writeUTF8(new String(new char[12 * 1024]), temp + "/cached.bin", FileIO.FileWriteMode.NEW);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View menu = openMenu(main);
		TextView cache = (TextView) main.findViewById(R.id.clean_cache_content);
		assertEquals("12KB", cache.getText().toString());
		assertEquals("1.0.0", ((TextView) main.findViewById(R.id.current_version_content)).getText().toString());

		// Cleaning deletes the whole temp folder, not only its files, and shows 0KB.
		main.findViewById(R.id.clean_cache).performClick();
		assertEquals("0KB", cache.getText().toString());
		assertFalse(new File(temp).exists());

		main.findViewById(R.id.menu_btn_raiders).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("http://guides.example/wp/?cat=7",
				loadedUrl(Robolectric.buildActivity(RaidersActivity.class, intent).setup().get(), R.id.raiders_web_view));
		main.findViewById(R.id.menu_btn_videos).performClick();
		assertEquals(VideoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The key entry opens the same CustomDialog as the main screen's button.
		main.findViewById(R.id.menu_btn_faka).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);

		SlidingMenu sliding = (SlidingMenu) menu.getParent();
		long now = SystemClock.uptimeMillis();
		// A down and an up 10 pixels to the right of the menu's edge, at y 100, close the menu.
		sliding.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, menu.getRight() + 10, 100, 0));
		sliding.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, menu.getRight() + 10, 100, 0));
		assertEquals(View.GONE, menu.getVisibility());

		// The filter result screen has the same menu, hidden at first.
		openMenu(CardSearchTest.search("全部", "全部", "全部"));
	}

	@Test
	public void videoAndGuidePagesLoadTheirUrls() throws Exception {
		AppTestSupport.startedApp();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent intent = CardSearchTest.clickAndGetStarted(main, "视频");
		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
		assertEquals("http://videos.example/wp/?cat=8", loadedUrl(video, R.id.video_web_view));
		// A PopupMenu is only used to get a Menu instance to pass to the options panel.
		Menu options = new PopupMenu(video, video.getWindow().getDecorView()).getMenu();
		assertTrue(video.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, options));
		assertNotNull(options.findItem(R.id.action_settings));
		openMenu(video);

		intent = CardSearchTest.clickAndGetStarted(main, "攻略");
		RaidersActivity guide = Robolectric.buildActivity(RaidersActivity.class, intent).setup().get();
		assertEquals("http://guides.example/wp/?cat=7", loadedUrl(guide, R.id.raiders_web_view));
	}

	/**
	 * Both the down and the up event are sent, because handling may wait for the key to be
	 * released.
	 */
	private static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * The first press only shows a toast; after the 2 s window has passed the next press counts as
	 * a first press again, and a second press within the window finishes the activity.
	 */
	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		AppTestSupport.startedApp();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		pressBack(main);
		assertEquals("再次点击返回按钮退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// 2100 ms is just past the two-second window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		pressBack(main);
		assertFalse(main.isFinishing());
		pressBack(main);
		assertTrue(main.isFinishing());
	}
}
