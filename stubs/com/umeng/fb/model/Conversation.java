/*
 * Stand-in for the feedback service's conversation, which can't be had. It keeps the user's
 * messages in preferences and syncs with the stand-in server, a folder on this machine named by
 * the setting "umeng.fb.server" (a system property): sync appends the unsent messages to
 * user_replies.txt there and hands on the lines of dev_replies.txt it has not seen yet.
 */
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public class Conversation {

	public interface SyncListener {
		public void onReceiveDevReply(List<DevReply> devReplyList);
		public void onSendUserReply(List<Reply> replyList);
	}

	private final SharedPreferences prefs;

	public Conversation(Context context) {
		prefs = context.getSharedPreferences("umeng_fb_conversation", Context.MODE_PRIVATE);
	}

	public static File serverDir() {
		return new File(System.getProperty("umeng.fb.server",
				new File(System.getProperty("java.io.tmpdir"), "selfie-server/feedback").getPath()));
	}

	public void addUserReply(String content) {
		String pending = prefs.getString("pending", "");
		prefs.edit().putString("pending", pending + content.replace('\n', ' ') + "\n").commit();
	}

	/** Syncs in the background and answers the listener on the main thread. */
	public void sync(final SyncListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<Reply> sent = new ArrayList<Reply>();
				final List<DevReply> received = new ArrayList<DevReply>();
				try {
					File dir = serverDir();
					dir.mkdirs();
					String pending = prefs.getString("pending", "");
					if (pending.length() > 0) {
						FileWriter out = new FileWriter(new File(dir, "user_replies.txt"), true);
						out.write(pending);
						out.close();
						for (String line : pending.split("\n")) {
							sent.add(new Reply(line));
						}
						prefs.edit().putString("pending", "").commit();
					}
					File devFile = new File(dir, "dev_replies.txt");
					int seen = prefs.getInt("seen_dev_replies", 0);
					if (devFile.exists()) {
						BufferedReader in = new BufferedReader(new FileReader(devFile));
						int index = 0;
						for (String line; (line = in.readLine()) != null; index++) {
							if (index >= seen) {
								received.add(new DevReply(line));
							}
						}
						in.close();
						prefs.edit().putInt("seen_dev_replies", Math.max(seen, index)).commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						listener.onSendUserReply(sent);
						listener.onReceiveDevReply(received);
					}
				});
			}
		}, "feedback sync").start();
	}
}
