/*
 * A list of column maps with in-memory sorting, paging and filtering. sortBy reorders this list in
 * place with a per-field comparator, while getByOffset and filterBy return new lists that share
 * the same map objects. filterBy tests each map against one Filter through match.
 */
package com.jy.library.orm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class SqliteDataMapList<T extends Map<String, Object>> extends ArrayList<T> {
	private static final long serialVersionUID = -8878170560777797551L;

	/**
	 * Ascending puts missing values first and descending puts them last; the first value's class
	 * decides how to compare, and classes other than String and Integer compare as equal.
	 */
	private class FieldComparator implements Comparator<T> {
		private String field;
		private boolean asc;

		FieldComparator(final String field, final boolean asc) {
			this.field = field;
			this.asc = asc;
		}

		@Override
		public int compare(final T m1, final T m2) {
			try {
				Object val1 = m1.get(field);
				Object val2 = m2.get(field);

				if (val1 == null && val2 == null)
					return 0;
				if (val1 == null)
					return asc ? -1 : 1;
				if (val2 == null)
					return asc ? 1 : -1;

				Class<?> valClass = val1.getClass();
				
				if (valClass == String.class)
					return asc ? ((String) val1).compareTo((String) val2) : ((String) val2).compareTo((String) val1);
				else if (valClass == Integer.class) 
					return asc ? ((Integer) val1).compareTo((Integer) val2) : ((Integer) val2).compareTo((Integer) val1);
				
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

			return 0;
		}
	}

	public void sortBy(final String field, final boolean asc) {
		Collections.sort(this, new FieldComparator(field, asc));
	}

	public SqliteDataMapList<T> getByOffset(final int offset, final int size) {
		SqliteDataMapList<T> subList = new SqliteDataMapList<T>();
		T m;

		// Stops at the page end or the list end, whichever comes first: offset 8 with size 5 on 10
		// items returns items 8 and 9, and an offset past the end returns an empty list.
		for (int i = offset; i < (size + offset) && i < size(); i++) {
			m = get(i);
			subList.add(m);
		}

		return subList;
	}

	private boolean match(final T sqliteDataMap, final Filter filter) {
		boolean matched = false;

		try {
			Object dbVal = sqliteDataMap.get(filter.field);
			
			if (dbVal == null) 
				return matched;
			
			// A lower bound is checked before an upper bound and the equality value, so a Filter
			// with both bounds tests only the lower one; e.g. equalOrLargerThan(3) matches 3 and 5
			// but not 2.
			if (filter.cmpLargeVal != null) {
				if (filter.cmpLargeVal <= ((Integer)dbVal)) 				
					matched = true;
			} else if (filter.cmpSmallVal != null) {
				if (filter.cmpSmallVal >= ((Integer)dbVal)) 				
					matched = true;				
			} else if (dbVal.getClass() == filter.value.getClass()) { 
				matched = filter.value.equals(dbVal);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		return matched;
	}

	public SqliteDataMapList<T> filterBy(final Filter filter) {
		// A null filter returns this same list rather than a copy.
		if (filter == null) 
			return this;
		
		SqliteDataMapList<T> res = new SqliteDataMapList<T>();
		
		for (T m : this) {
			if (match(m, filter))
				res.add(m);
		}

		return res;
	}
}
