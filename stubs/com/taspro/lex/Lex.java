/* Stand-in for the maker's Lex library, which can't be had: init(Context) only, keeping the context. */
package com.taspro.lex;

import android.content.Context;

public class Lex {
	private static Context context = null;

	public static void init(Context context) {
		Lex.context = context.getApplicationContext();
	}
}
