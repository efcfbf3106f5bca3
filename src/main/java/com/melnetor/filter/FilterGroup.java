package com.melnetor.filter;

import java.util.List;

public class FilterGroup {
	private final String name;
	private final List<FilterData> filters;

	public FilterGroup(String name, List<FilterData> filters) {
		this.name = name;
		this.filters = filters;
	}

	public String getName() {
		return name;
	}

	public List<FilterData> getFilters() {
		return filters;
	}
}
