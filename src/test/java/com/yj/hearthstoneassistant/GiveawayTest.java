/*
 * Checks the daily key giveaway against a local server that has a single prize slot. open presses
 * the main screen's button, waits for the dialog's first text to fill in, then dismisses it so the
 * next open finds a new dialog. The test draws twice from one device, then changes the stored
 * device id and draws twice more to see the refusals.
 */
package com.yj.hearthstoneassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.jy.library.util.DeviceInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GiveawayTest {

	@BeforeClass
	public static void serverUp() throws Exception {
		// A count of 1 gives the server a single prize, so a second device gets nothing.
		AppTestSupport.startServer(1);
	}

	@AfterClass
	public static void serverDown() {
		AppTestSupport.stopServer();
	}

	/** Opens the giveaway with the main screen's key button and waits for the server's answer. */
	private static TextView[] open(MainActivity main) throws Exception {
		CardSearchTest.findByText(main.getWindow().getDecorView(), "抽卡").performClick();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CustomDialog && dialog.isShowing());
		final TextView[] texts = { (TextView) dialog.findViewById(R.id.success_text),
				(TextView) dialog.findViewById(R.id.pick_info), (TextView) dialog.findViewById(R.id.activity_info) };
		// The texts fill in only after the server answers, so the wait polls for the first of
		// them.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts[0].getText().length() > 0;
			}
		});
		// The views stay readable after dismissing, and ShadowDialog.getLatestDialog then returns
		// the next open's dialog.
		dialog.dismiss();
		return texts;
	}

	@Test
	public void drawsOnceThenShowsTheHeldCardAndTheServersRefusals() throws Exception {
		HSApplication app = AppTestSupport.startedApp();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView[] first = open(main);
		assertEquals("运气不错", first[0].getText().toString());
		// A second open on the same device shows the same key again, not a refusal.
		assertEquals("KEY-9755-0001", first[1].getText().toString());
		TextView[] again = open(main);
		assertEquals("运气不错", again[0].getText().toString());
		assertEquals("KEY-9755-0001", again[1].getText().toString());

		String firstDevice = DeviceInfo.getDeviceUuid(app);
		// Writing a new uuid to these preferences makes DeviceInfo report another device, which
		// the final assertion confirms.
		app.getSharedPreferences("device_info", 0).edit().putString("uuid", "another-device").commit();
		TextView[] miss = open(main);
		assertEquals("很遗憾，今天没中，明天再来试试手气吧！", miss[0].getText().toString());
		assertEquals("目前还有0个名额可以抽取,加油！！", miss[1].getText().toString());
		// The expected end is 30 days after now, 30 × 86400000 ms, formatted with the same
		// pattern.
		String end = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date(System.currentTimeMillis() + 30 * 86400000L));
		assertEquals("由于数量有限本次活动截止到" + end + "，共有0供大家抽取。", miss[2].getText().toString());
		// A second draw by the new device on the same day is refused, and no slots remain.
		TextView[] used = open(main);
		assertEquals("每天只能抽奖一次", used[0].getText().toString());
		assertEquals("目前还有0个名额可以抽取,加油！！", used[1].getText().toString());
		assertTrue(!firstDevice.equals(DeviceInfo.getDeviceUuid(app)));
	}
}
