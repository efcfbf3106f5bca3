/*
 * Binds filters to FilterListItemView tiles in a RecyclerView and tracks one selected position.
 * Every bind sets the tile's name, thumbnail, new badge, selection overlay and click listener,
 * since tiles are reused. A tap marks its position selected, rebinds all rows through
 * notifyDataSetChanged, then reports the position and filter to the listener. The new badge comes
 * from a substring test of the filter's key within newFilterNames.
 */
package com.melnetor.selfie.capture;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterData;
import com.melnetor.filter.FilterListItemView;

import java.util.List;

/**
 * The capture screen's filter list; filters whose keys are in newFilterNames show as new.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

	public interface OnFilterSelectedListener {
		public void onFilterSelected(int position, Filter filter);
	}

	private final Context context;
	private final List<Filter> filters;
	private final String newFilterNames;
	private final OnFilterSelectedListener listener;
	/**
	 * The first row shows as selected until setSelectedIndex changes it.
	 */
	private int selectedIndex = 0;

	public FilterAdapter(Context context, List<Filter> filters, String newFilterNames, OnFilterSelectedListener listener) {
		this.context = context;
		this.filters = filters;
		this.newFilterNames = newFilterNames;
		this.listener = listener;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
		// Rebinds every row so the old selected tile loses its overlay and the new one gains it.
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return filters.size();
	}

	@Override
	public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new FilterViewHolder(new FilterListItemView(context));
	}

	@Override
	public void onBindViewHolder(FilterViewHolder holder, final int position) {
		final Filter filter = filters.get(position);
		FilterListItemView item = holder.itemView;
		item.setFilter(filter);
		item.setFilterName(filter.getName());
		// Only FilterData has a thumbnail, so other Filter types get no setFilterThumb call.
		if (filter instanceof FilterData) {
			item.setFilterThumb(((FilterData) filter).getThumb());
		}
		// A plain substring test: with "vivid,fade", the key "fade" matches, as would any key
		// contained in another name.
		if (newFilterNames.contains(filter.getKey())) {
			item.setAsNew();
		} else {
			item.clearNew();
		}
		// Both branches are set because a reused tile may still show an earlier state.
		if (position == selectedIndex) {
			item.showSelection();
		} else {
			item.hideSelection();
		}
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selection updates before the listener runs, so the listener sees the new state.
				setSelectedIndex(position);
				listener.onFilterSelected(position, filter);
			}
		});
	}

	public static class FilterViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Hides the inherited itemView field with the tile's own type, so bind code needs no cast.
		 */
		final FilterListItemView itemView;

		FilterViewHolder(FilterListItemView view) {
			super(view);
			itemView = view;
		}
	}
}
