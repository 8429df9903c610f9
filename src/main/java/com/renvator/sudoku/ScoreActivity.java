package com.renvator.sudoku;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the finished games of the level in the "Difficulty" extra, as SudokuActivity.saveScoreNew
 * writes them ("minutes:seconds score", a line), highest score first.
 */
public class ScoreActivity extends Activity {

	// Indexed by level, Easy to Extreme.
	private static final String[] SCORE_FILES = { Constants.easyHighScoreFile,
			Constants.mediumHighScoreFile, Constants.hardHighScoreFile, Constants.extremeHighScoreFile };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int level = getIntent().getIntExtra(SudokuActivity.LEVEL, SudokuActivity.EASY_LEVEL);

		List<String> scores = new ArrayList<String>();
		try (BufferedReader in = new BufferedReader(new FileReader("sdcard/" + SCORE_FILES[level]))) {
			String line;
			while ((line = in.readLine()) != null) {
				scores.add(line);
			}
		} catch (IOException e) {
			// No file yet: the first finished game of the level makes it.
		}
		Collections.sort(scores, (a, b) -> Long.compare(score(b), score(a)));

		TextView text = new TextView(this);
		text.setPadding(32, 32, 32, 32);
		text.setTextSize(20);
		text.setMovementMethod(new ScrollingMovementMethod());
		text.setText(scores.isEmpty() ? getString(R.string.no_scores) : TextUtils.join("\n", scores));
		setContentView(text);
	}

	private static long score(String line) {
		return Long.parseLong(line.substring(line.indexOf(' ') + 1));
	}
}
