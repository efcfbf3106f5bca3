/* Stand-in for the feedback service's message: one line of the conversation. */
package com.umeng.fb.model;

public class Reply {
	public final String content;

	public Reply(String content) {
		this.content = content;
	}
}
