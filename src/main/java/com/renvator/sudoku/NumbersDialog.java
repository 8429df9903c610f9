/*
 * Dialog for choosing a digit 1..9, or 0 to clear, for the selected square of a Sudoku view. It
 * receives the numbers already in use, hides their buttons, and ignores typed keys for them. The
 * choice goes to a SudokuView or a SudokuHintView, depending on the hint mode given to the
 * constructor, and the dialog then closes. onCreate must look up the views before hiding buttons
 * and attaching listeners.
 */
package com.renvator.sudoku;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class NumbersDialog extends Dialog {

	protected static final String TAG = "SudokuGame";
	/**
	 * Index k holds the button for digit k + 1.
	 */
	private final View[] numberViews = new View[9];
	/**
	 * The caller's array is kept by reference. Entries must be 0..9, and 0 entries are skipped
	 * when hiding buttons.
	 */
	private final int[] usedNumbers;

	/**
	 * The view whose selected square this dialog sets.
	 */
	private SudokuView sudokuView;
	private SudokuHintView sudokuHintView;
	private View clearView;

	private int hint;

	public NumbersDialog(Context context, int[] usedNumbers, View v,int hint) {
		super(context);
		this.usedNumbers = usedNumbers;
		this.hint = hint;

		// WITHOUT_HINT requires v to be a SudokuView, and any other value a SudokuHintView. Otherwise
		// the cast throws.
		if (hint == SudokuActivity.WITHOUT_HINT){
			sudokuView = (SudokuView) v;}
		else {
			sudokuHintView = (SudokuHintView) v;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.numbers_title);
		setContentView(R.layout.numbers);
		findViews();

		// Each used digit hides its button; for example, 5 hides numberViews[4].
		for (int element : usedNumbers) {
			if (element != 0)
			{numberViews[element - 1].setVisibility(View.INVISIBLE);

		}
		}

		setListeners();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 0 and Space both map to 0, which clears the square; unlisted keys go to the default
		// handling.
		int tile = 0;
		switch (keyCode) {
		case KeyEvent.KEYCODE_0: // fall through
		case KeyEvent.KEYCODE_SPACE:
			tile = 0;
			break;
		case KeyEvent.KEYCODE_1:
			tile = 1;
			break;
		case KeyEvent.KEYCODE_2:
			tile = 2;
			break;
		case KeyEvent.KEYCODE_3:
			tile = 3;
			break;
		case KeyEvent.KEYCODE_4:
			tile = 4;
			break;
		case KeyEvent.KEYCODE_5:
			tile = 5;
			break;
		case KeyEvent.KEYCODE_6:
			tile = 6;
			break;
		case KeyEvent.KEYCODE_7:
			tile = 7;
			break;
		case KeyEvent.KEYCODE_8:
			tile = 8;
			break;
		case KeyEvent.KEYCODE_9:
			tile = 9;
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		// A typed digit that is already used is dropped, yet the key is still consumed. If
		// usedNumbers contains 0, clearing by key is rejected too.
		if (isValid(tile)) {
			showResult(tile);
		}

		return true;
	}



	/**
	 * Sends the tile to whichever view the constructor stored, then closes the dialog.
	 */
	private void showResult(int tile) {
		if (hint == SudokuActivity.WITHOUT_HINT) {
		sudokuView.setSelectedSquare(tile);}
		else
		{
			sudokuHintView.setSelectedSquare(tile);
		}
		
		dismiss();
	}


	/**
	 * Linear scan; true only when tile matches no entry of usedNumbers.
	 */
	private boolean isValid(int tile) {
		for (int element : usedNumbers) {
			if (tile == element) {
				return false;
			}
		}
		return true;
	}

	private void findViews() {
		clearView = findViewById(R.id.number);

		numberViews[0] = findViewById(R.id.number_1);
		numberViews[1] = findViewById(R.id.number_2);
		numberViews[2] = findViewById(R.id.number_3);
		numberViews[3] = findViewById(R.id.number_4);
		numberViews[4] = findViewById(R.id.number_5);
		numberViews[5] = findViewById(R.id.number_6);
		numberViews[6] = findViewById(R.id.number_7);
		numberViews[7] = findViewById(R.id.number_8);
		numberViews[8] = findViewById(R.id.number_9);
	}

	private void setListeners() {
		// Button clicks skip isValid: used digits are excluded only because their buttons are
		// invisible, and clear works even if usedNumbers contains 0.
		for (int i = 0; i < numberViews.length; i++) {  // i = 0 to 8
			// A final copy is captured by the listener; for example, i = 4 gives tile 5.
			final int tile = i + 1; // 1 to 9
			numberViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showResult(tile);
				}
			});
		}

		// "Clear" button:
		clearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showResult(0);
			}
		});
	}
	
}
