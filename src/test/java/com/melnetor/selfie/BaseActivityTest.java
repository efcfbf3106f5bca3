/*
 * Drives a live activity's handler with message codes 4097 to 4100 and checks what each one does:
 * start an activity for result with the slide-in transition, finish, clear the keep-screen-on
 * flag, and show a toast. It also checks keepScreenOn and clearKeepScreenOn when called directly.
 */
package com.melnetor.selfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

import com.beautycamera.selfiecamerapro.R;
import com.ufotosoft.activities.modelsearch.GlobalModelSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	private boolean keepsScreenOn(BaseActivity activity) {
		// keepScreenOn and clearKeepScreenOn are judged by this window flag.
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void handlerMessagesStartFinishClearAndToast() {
		// SettingActivity serves as a concrete BaseActivity, built through setup.
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);

		Intent intent = new Intent(activity, GlobalModelSearchActivity.class);
		// Message 4097 carries the request code in arg1 and the Intent in obj.
		activity.handler.sendMessage(Message.obtain(activity.handler, 4097, 7, 0, intent));
		activity.keepScreenOn();
		assertTrue(keepsScreenOn(activity));
		activity.handler.sendEmptyMessage(4099);
		activity.handler.sendMessage(Message.obtain(activity.handler, 4100, R.string.invalid_file, 0));
		// Sent messages run only when the main looper idles, so the 4099 clear takes effect after
		// the keepScreenOn call above.
		shadowOf(Looper.getMainLooper()).idle();

		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals(GlobalModelSearchActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(7, started.requestCode);
		assertEquals(R.anim.slide_in, shadow.getPendingTransitionEnterAnimationResourceId());
		assertTrue(!keepsScreenOn(activity));
		assertEquals(activity.getString(R.string.invalid_file), ShadowToast.getTextOfLatestToast());

		activity.keepScreenOn();
		activity.clearKeepScreenOn();
		assertTrue(!keepsScreenOn(activity));

		activity.handler.sendEmptyMessage(4098);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
