/* Stand-in for the maker's share grid adapter: the installed apps that take ACTION_SEND of the type. */
package com.ufotosoft.share.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ufotosoft.share.module.ShareItem;

import java.util.List;

/**
 * Queries at construction the activities accepting ACTION_SEND of a MIME type; showAll starts
 * true, setShowAll(false) caps rows at eight, and each row is a TextView with the target's label.
 */
public class ShareAdapter extends BaseAdapter {
	/** How many targets show until setShowAll(true). */
	private static final int SHORT_COUNT = 8;
	private final Context context;
	private final List<ResolveInfo> targets;
	private boolean showAll = true;

	public ShareAdapter(Context context) {
		this(context, "image/*");
	}

	public ShareAdapter(Context context, String type) {
		this.context = context;
		this.targets = queryTargets(context, type);
	}

	public static List<ResolveInfo> queryTargets(Context context, String type) {
		Intent intent = new Intent(Intent.ACTION_SEND).setType(type);
		return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	}

	public void setShowAll(boolean showAll) {
		this.showAll = showAll;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return showAll ? targets.size() : Math.min(SHORT_COUNT, targets.size());
	}

	@Override
	public Object getItem(int position) {
		return new ShareItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setPadding(8, 24, 8, 24);
		view.setText(targets.get(position).loadLabel(context.getPackageManager()));
		return view;
	}
}
