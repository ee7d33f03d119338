/*
 * Checks a first start and a later start of the application: unpacking the card data, the two deck
 * tables, the main screen's default filters and the news list loaded while no server is running.
 * The second test deletes the unpacked images and calls onCreate again to show that the database
 * is only reopened.
 */
package com.yj.hearthstoneassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;

import com.jy.library.util.FileOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void firstStartUnpacksDataAndMainScreenShowsBundledNews() throws Exception {
		// Stopping any servers left running makes the news come from the data bundled with the
		// app.
		AppTestSupport.stopServer();
		HSApplication app = AppTestSupport.startedApp();
		String dataDir = app.getApplicationInfo().dataDir;
		assertTrue(new File(dataDir + "/db/data.db").exists());
		assertTrue(new File(dataDir + "/db/images/cards/NEU01.png").exists());
		Cursor cursor = app.cardDb.rawQuery("select count(*) from cards", null);
		cursor.moveToFirst();
		// The bundled data holds 63 cards.
		assertEquals(63, cursor.getInt(0));
		cursor.close();
		// Both deck tables (names starting "chosen") must exist in cardSetDb.
		cursor = app.cardSetDb.rawQuery("select name from sqlite_master where name like 'chosen%' order by name", null);
		assertEquals(2, cursor.getCount());
		cursor.close();

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int id : new int[] { R.id.class_radios, R.id.type_radios, R.id.quality_radios }) {
			assertEquals("全部", ((TableLayout) activity.findViewById(id)).getTag());
		}
		final ListView news = (ListView) activity.findViewById(R.id.lv_bulletin_article);
		// The news adapter is set from a background load, so the test waits for it.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return news.getAdapter() != null;
			}
		});
		ListAdapter titles = news.getAdapter();
		assertEquals(5, titles.getCount());
		assertEquals("新手入门：卡组构筑基础", titles.getItem(0));
		assertEquals("版本更新公告 & 平衡调整", titles.getItem(1));
		assertEquals("职业对决技巧", titles.getItem(4));
	}

	@Test
	public void laterStartOpensTheDatabaseInPlace() throws Exception {
		HSApplication app = AppTestSupport.startedApp();
		File images = new File(app.getApplicationInfo().dataDir + "/db/images");
		// With the images removed and the database closed, a repeated onCreate must reopen the
		// database without unpacking again, so the images stay missing.
		FileOperation.deleteFolderFile(images.getPath(), true);
		app.cardDb.close();
		app.onCreate();
		assertTrue(app.cardDb.isOpen());
		assertFalse(images.exists());
	}
}
