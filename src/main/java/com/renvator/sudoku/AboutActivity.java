package com.renvator.sudoku;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The menu's About screen: what the game is and how to play it.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setPadding(32, 32, 32, 32);
		text.setText(R.string.about_text);
		setContentView(text);
	}
}
