/* Stand-in for the maker's model search screen, which can't be had: a plain screen. */
package com.ufotosoft.activities.modelsearch;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class GlobalModelSearchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Model search");
		setContentView(text);
	}
}
