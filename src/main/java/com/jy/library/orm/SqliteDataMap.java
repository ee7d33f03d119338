/*
 * A table row kept as a map from column name to value. SqliteDataQueryer finds the subclass's
 * static getTableName by reflection, builds each instance with its no-argument constructor and
 * fills it through loadFromCursor, which can delegate to the load helpers here. toContentValues
 * turns the map back into values for insert or update, and setView hands the row to a binder.
 */
package com.jy.library.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.view.View;

import java.util.HashMap;
import java.util.Set;

public abstract class SqliteDataMap extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	public interface SqliteViewBinder {
		public void bind(final SqliteDataMap map, final View view);
	}

	// sub classes need to override these methods
	
	public static String getTableName() throws Exception {
		// Static methods are hidden, not overridden, and the queryer finds this one through the
		// subclass by reflection, so a subclass without its own copy reaches this throw and its
		// query returns null.
		throw new Exception("need to explicitly inherit getTableName()");
	}
	
	public static String createTableSql() throws Exception {
		throw new Exception("need to explicitly inherit createTableSql()");
	}
	
	public abstract void loadFromCursor(final Cursor cursor);

	// utility methods

	protected void loadDefaultFromCursor(final Cursor cursor) {
		ContentValues values = new ContentValues();

		// Copies only the cursor's current row, so the caller must have positioned the cursor
		// first.
		DatabaseUtils.cursorRowToContentValues(cursor, values);
		Set<Entry<String, Object>> entries = values.valueSet();
		
		for (Entry<String, Object> element : entries)
			this.put(element.getKey(), element.getValue());
		
	}

	protected void loadAllStringColumnsFromCursor(final Cursor cursor) {
		// Every column is read as a string whatever its stored type, so numeric columns arrive as
		// String values that safeConvertStringToInteger can turn back.
		for (int i = 0; i < cursor.getColumnCount(); i++)
			this.put(cursor.getColumnName(i), cursor.getString(i));
	}

	protected Integer safeConvertStringToInteger(final Object str) {
		Integer result = null;
		
		try {
			// Non-String input throws ClassCastException, and null or unparsable text throws
			// NumberFormatException; both yield null, e.g. "12" gives 12 and "1a" gives null.
			result = Integer.valueOf((String) str);
		} catch (Exception e) {
		}

		return result;
	}

	protected String safeConvertIntegerToString(final Object val) {
		String result = "";
		
		if (val == null) 
			return result;
		
		// Only an exact Integer is converted; a Long or a String gives the empty string, as null
		// does.
		if (val.getClass() != Integer.class)
			return result;
		
		result = String.valueOf((Integer) val);

		return result;
	}

	// methods
	public void setView(final View view, final SqliteViewBinder binder) {
		binder.bind(this, view);
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		// Every value must be a type ContentValues can hold.
		for (Entry<String, Object> element : entrySet())
			values.putObject(element.getKey(), element.getValue());
		return values;
	}
}
