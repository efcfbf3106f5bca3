/*
 * Wraps one list of filters; getFilters hands back that same list object.
 */
package com.melnetor.filter;

import java.util.List;

public class FilterGroup {
	private final List<FilterData> filters;

	public FilterGroup(List<FilterData> filters) {
		this.filters = filters;
	}

	public List<FilterData> getFilters() {
		return filters;
	}
}
