/*
 * A filter list item for the editor that, when selected, shows its mark image set to the seek-bar
 * drawable.
 */
package com.melnetor.selfie.editor;

import android.content.Context;
import android.view.View;

import com.beautycamera.selfiecamerapro.R;
import com.melnetor.filter.FilterListItemView;

public class EditorFilterItemView extends FilterListItemView {

	public EditorFilterItemView(Context context) {
		super(context);
	}

	@Override
	public void showSelection() {
		markImage.setImageResource(R.drawable.filter_item_seekbar);
		markImage.setVisibility(View.VISIBLE);
	}

}
