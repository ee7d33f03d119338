/*
 * Puts a bundled SQLite file on disk and reads table rows into typed SqliteDataMap lists.
 * openDbFileFromRes copies a raw resource to a path once and records the path in the single shared
 * instance. The static getters run a select on a database the caller opens and keeps open, using
 * reflection to find the table name and to build and fill one row object per result row.
 */
package com.jy.library.orm;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SqliteDataQueryer {
	/**
	 * Size in bytes of each chunk read from the resource and written to the file.
	 */
	private final int BUFFER_SIZE = 400000;

	// singleton
	private static SqliteDataQueryer querer = null;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized SqliteDataQueryer getInstance() {
		if (querer == null) {
			querer = new SqliteDataQueryer();
		}
		return querer;
	}

	private SqliteDataQueryer() {
	}

	// data members
	private String dbFilePath;

	// copies the bundled database out of the raw resource if it is not there yet
	public synchronized void openDbFileFromRes(final Context ctx, final String dbFilePath, final int dbFileResId) {

		File dbFile = new File(dbFilePath);

		// An existing file is left as it is, so a changed resource is not copied again while the
		// file exists.
		if (!dbFile.exists()) {
			InputStream in = null;
			FileOutputStream out = null;
			
			try {
				in = ctx.getResources().openRawResource(dbFileResId);
				out = new FileOutputStream(dbFilePath);

				byte[] buf = new byte[BUFFER_SIZE];
				int len;
				// read returns -1 at end of stream; the loop also stops on a zero-length read.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null)
						out.close();
					if (in != null)
						in.close();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		// The path is recorded whether the file already existed, was copied, or the copy ended in
		// a printed exception.
		this.dbFilePath = dbFilePath;
	} 

	@SuppressWarnings("unchecked")
	public static <T extends SqliteDataMap> SqliteDataMapList<T> getByConditionNoClose(
			final SQLiteDatabase db, final Class<T> mapClass, final String condition) {
		Cursor cursor = null;
		try {
			@SuppressWarnings("rawtypes")
			Class params[] = new Class[0];
			// getMethod also finds the base class's public static getTableName, which throws
			// unless the subclass declares its own.
			Method method = mapClass.getMethod("getTableName", params);

			String tableName = (String) method.invoke(null); // static
																// method

			String sql = "select * from " + tableName + " ";

			// A null or blank condition selects every row; otherwise the condition text is
			// appended as given after where.
			if (condition != null && condition.trim().length() > 0) {
				sql += "where " + condition + ";";
			} else {
				sql += ";";
			}

			cursor = db.rawQuery(sql, null);

			SqliteDataMapList<T> resList = new SqliteDataMapList<T>();
			T map;

			// An empty result skips construction and returns an empty list rather than null.
			if (cursor.getCount() > 0) {
				// getDeclaredConstructor with setAccessible lets a subclass keep a non-public
				// no-argument constructor.
				Constructor<T> constructor = mapClass.getDeclaredConstructor();
				constructor.setAccessible(true); // for sub-class
				cursor.moveToFirst();
				// Each row gets a fresh instance, filled by its own loadFromCursor while the
				// cursor sits on that row.
				do {
					map = constructor.newInstance();
					params = new Class[1];
					params[0] = Cursor.class;
					method = mapClass.getMethod("loadFromCursor", params);
					method.invoke(map, cursor);

					resList.add(map);
				} while (cursor.moveToNext());
			}

			return resList;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} finally {
			// The database stays open; only the query's cursor is closed.
			if (cursor != null) {
				cursor.close();
			}
		}

		// Reached only after a reflection failure was caught and printed, so callers see null for
		// failure and an empty list for no rows.
		return null;
	}

	public static <T extends SqliteDataMap> T getByIdNoCLose(final SQLiteDatabase db, Class<T> mapClass, final String id) {
		// The id is quoted as an SQL string literal, e.g. 7 becomes id = '7'; the first match is
		// returned, or null on no match or failure.
		SqliteDataMapList<T> res = getByConditionNoClose(db, mapClass, "id = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(id)));
		return res != null && res.size() > 0 ? res.get(0) : null;
	}
	
}
