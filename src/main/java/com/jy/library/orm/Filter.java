/*
 * Holds one criterion for SqliteDataMapList.filterBy: a field name plus either an equality value
 * or an inclusive integer bound, set by the chainable methods.
 */
package com.jy.library.orm;

public class Filter {
	public String field; // dynamic field names
	public Object value; // value that needs to equal
	public Integer cmpLargeVal;
	public Integer cmpSmallVal;

	public Filter(String f, Object v) {
		this.field = f;
		this.value = v;
	}

	public Filter(String f) {
		this.field = f;
	}

	public Filter equalOrLargerThan(Integer i) {
		this.cmpLargeVal = i;
		return this;
	}

	public Filter equalOrSmallerThan(Integer i) {
		this.cmpSmallVal = i;
		return this;
	}
}
