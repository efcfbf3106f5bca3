/* Stand-in for the feedback service's screen: the user writes a message and sends it. */
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.List;

/**
 * Shows a log, input and Send button; each click queues the text, clears input and syncs, logging
 * sent lines with "> " and developer replies bare.
 */
public class ConversationActivity extends Activity {
	public EditText input;
	public TextView replies;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Conversation conversation = new FeedbackAgent(this).getDefaultConversation();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		replies = new TextView(this);
		input = new EditText(this);
		Button send = new Button(this);
		send.setText("Send");
		layout.addView(replies);
		layout.addView(input);
		layout.addView(send);
		setContentView(layout);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				conversation.addUserReply(input.getText().toString());
				input.setText("");
				conversation.sync(new Conversation.SyncListener() {
					@Override
					public void onReceiveDevReply(List<DevReply> devReplyList) {
						for (DevReply reply : devReplyList) {
							replies.append(reply.content + "\n");
						}
					}

					@Override
					public void onSendUserReply(List<Reply> replyList) {
						for (Reply reply : replyList) {
							replies.append("> " + reply.content + "\n");
						}
					}
				});
			}
		});
	}
}
