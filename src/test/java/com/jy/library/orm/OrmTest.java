/*
 * Robolectric tests for the ORM: querying the bundled database into typed maps, and sorting,
 * filtering and paging an in-memory list, then binding rows through the adapter.
 */
package com.jy.library.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yj.hearthstoneassistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import data.Card;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrmTest {

	/**
	 * loadFromCursor does nothing because rows here come from constructor pairs, never from a
	 * cursor.
	 */
	public static class Row extends SqliteDataMap {
		private static final long serialVersionUID = 1L;

		/**
		 * Takes alternating key and value arguments; an odd count overruns the array at the last
		 * key.
		 */
		Row(Object... pairs) {
			for (int i = 0; i < pairs.length; i += 2) {
				put((String) pairs[i], pairs[i + 1]);
			}
		}

		@Override
		public void loadFromCursor(Cursor cursor) {
		}
	}

	private static SqliteDataMapList<Row> rows(Row... rows) {
		SqliteDataMapList<Row> list = new SqliteDataMapList<Row>();
		list.addAll(Arrays.asList(rows));
		return list;
	}

	private static String names(SqliteDataMapList<Row> list) {
		String names = "";
		for (Row row : list) {
			names += row.get("n");
		}
		return names;
	}

	@Test
	public void queryerCopiesTheBundledDatabaseAndReadsMapsByReflection() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String path = context.getApplicationInfo().dataDir + "/copy.db";
		SqliteDataQueryer.getInstance().openDbFileFromRes(context, path, R.raw.data);
		final List<Cursor> cursors = new ArrayList<Cursor>();
		// The factory records every cursor the queryer opens, so the test can check that all of
		// them were closed.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, new SQLiteDatabase.CursorFactory() {
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String table, SQLiteQuery query) {
				Cursor cursor = new SQLiteCursor(driver, table, query);
				cursors.add(cursor);
				return cursor;
			}
		});
		SqliteDataMapList<Card> cards = SqliteDataQueryer.getByConditionNoClose(db, Card.class, "cost = '12'");
		assertEquals(1, cards.size());
		// The column comes back as the Integer 12, not the string used in the condition.
		assertEquals(12, cards.get(0).get("cost"));
		assertEquals("中立", cards.get(0).get("class"));
		assertEquals(63, SqliteDataQueryer.getByConditionNoClose(db, Card.class, " ").size());
		assertEquals("法师勇士", SqliteDataQueryer.getByIdNoCLose(db, Card.class, "MAGE01").get("cardName"));
		// Quote characters in the id are matched as a literal value and find nothing.
		assertNull(SqliteDataQueryer.getByIdNoCLose(db, Card.class, "x' or '1'='1"));
		// Row as the map class with a null condition gives null rather than a list.
		assertNull(SqliteDataQueryer.getByConditionNoClose(db, Row.class, null));
		// The NoClose variants still close their cursors; only the database stays open.
		for (Cursor cursor : cursors) {
			assertTrue(cursor.isClosed());
		}
		db.close();

		new File(path).delete();
		// An existing file is left alone: after it is recreated empty, openDbFileFromRes does not
		// copy over it.
		new File(path).createNewFile();
		SqliteDataQueryer.getInstance().openDbFileFromRes(context, path, R.raw.data);
		assertEquals(0, new File(path).length());
	}

	@Test
	public void listSortsFiltersAndPages() {
		SqliteDataMapList<Row> list = rows(new Row("n", "b", "v", 2), new Row("n", "a", "v", 7), new Row("n", "c"),
				new Row("n", "d", "v", 5));
		// Ascending puts the row without v first: c (none), b 2, d 5, a 7. Descending reverses
		// this, leaving c last.
		list.sortBy("v", true);
		assertEquals("cbda", names(list));
		list.sortBy("v", false);
		assertEquals("adbc", names(list));
		list.sortBy("n", false);
		assertEquals("dcba", names(list));

		assertEquals("a", names(list.filterBy(new Filter("v", 7))));
		// Equality is type-strict: the string "7" does not match the integer 7.
		assertEquals("", names(list.filterBy(new Filter("v", "7"))));
		// On the order dcba, d 5 and b 2 pass, while c has no v and is dropped.
		assertEquals("db", names(list.filterBy(new Filter("v").equalOrSmallerThan(5))));
		// Chaining an upper bound of 2 after a lower bound of 5 still yields d 5 and a 7, the rows
		// at or above 5.
		assertEquals("da", names(list.filterBy(new Filter("v").equalOrLargerThan(5).equalOrSmallerThan(2))));
		assertSame(list, list.filterBy(null));

		// From index 2 of dcba, a count of 5 is clipped to the two rows left; an offset past the
		// end gives an empty list.
		assertEquals("ba", names(list.getByOffset(2, 5)));
		assertEquals("", names(list.getByOffset(9, 2)));
	}

	@Test
	public void adapterBindsSortsAndAppends() {
		Context context = RuntimeEnvironment.getApplication();
		SqliteDataViewAdapter<Row> adapter = new SqliteDataViewAdapter<Row>(context, rows(new Row("n", "b"), new Row("n", "a")),
				R.layout.list_item_article, new SqliteDataMap.SqliteViewBinder() {
					public void bind(SqliteDataMap map, View view) {
						((TextView) view).setText((String) map.get("n"));
					}
				});
		adapter.sort("n", true);
		assertEquals("a", ((TextView) adapter.getView(0, null, new FrameLayout(context))).getText().toString());
		// append adds after the existing rows, so c lands at position 2.
		adapter.append(Arrays.asList(new Row("n", "c")));
		assertEquals(3, adapter.getCount());
		assertEquals("c", ((TextView) adapter.getView(2, null, new FrameLayout(context))).getText().toString());

		ContentValues values = new Row("n", "a", "v", 2).toContentValues();
		assertEquals(2, values.size());
		assertEquals(Integer.valueOf(2), values.getAsInteger("v"));
	}
}
