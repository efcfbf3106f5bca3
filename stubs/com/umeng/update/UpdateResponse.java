/* Stand-in for the update service's answer, which can't be had: the newest version the stand-in server names. */
package com.umeng.update;

public class UpdateResponse {
	public boolean hasUpdate;
	public String version;
	public String updateLog;
	/** Where the stand-in server keeps the new version's file. */
	public String path;
}
