/* Stand-in for the maker's share screen: a grid of share targets for the Uri and type it is given. */
package com.ufotosoft.share.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ufotosoft.share.helper.ShareHelper;
import com.ufotosoft.share.module.ShareItem;
import com.ufotosoft.share.ui.adapter.ShareAdapter;

public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String type = getIntent().getType() != null ? getIntent().getType() : "image/*";
		final ShareAdapter adapter = new ShareAdapter(this, type);
		final ShareHelper helper = ShareHelper.create(this, getIntent().getData(), type);
		GridView grid = new GridView(this);
		grid.setNumColumns(4);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				helper.share(((ShareItem) adapter.getItem(position)).getId());
			}
		});
		setContentView(grid);
	}
}
