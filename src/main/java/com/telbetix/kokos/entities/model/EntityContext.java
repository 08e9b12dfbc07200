package com.telbetix.kokos.entities.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The filters of a read: as the caller wrote them (raw) and as the DAOs apply them. Both start
 * empty.
 */
public class EntityContext {

	private List<FilterModel> filters = new ArrayList<>();
	private List<RawFilterModel> rawFilters = new ArrayList<>();

	public EntityContext() {
	}

	public List<FilterModel> getFilters() {
		return filters;
	}

	public void setFilters(List<FilterModel> filters) {
		this.filters = filters;
	}

	public List<RawFilterModel> getRawFilters() {
		return rawFilters;
	}

	public void setRawFilters(List<RawFilterModel> rawFilters) {
		this.rawFilters = rawFilters;
	}
}
