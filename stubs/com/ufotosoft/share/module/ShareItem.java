/* Stand-in for the maker's share module: one share target, an installed app that takes ACTION_SEND. */
package com.ufotosoft.share.module;

import android.content.pm.ResolveInfo;

public class ShareItem {
	private final int id;
	private final ResolveInfo target;

	public ShareItem(int id, ResolveInfo target) {
		this.id = id;
		this.target = target;
	}

	public int getId() {
		return id;
	}

	public ResolveInfo getTarget() {
		return target;
	}
}
