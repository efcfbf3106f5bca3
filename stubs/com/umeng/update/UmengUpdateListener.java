/* Stand-in for the update service's listener. Status 0: answered; 1: no newer version; 3: the server can't be reached. */
package com.umeng.update;

public interface UmengUpdateListener {
	public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
