/* Stand-in for the maker's share module: one share target, an installed app that takes ACTION_SEND. */
package com.ufotosoft.share.module;

public class ShareItem {
	private final int id;

	public ShareItem(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
