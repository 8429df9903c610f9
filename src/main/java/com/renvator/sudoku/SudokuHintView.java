package com.renvator.sudoku;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The board of a game started with hints: under the plain board, each empty square with one or two
 * numbers still possible is shaded, one colour for each count.
 */
public class SudokuHintView extends SudokuView {

	private static final int ONE_LEFT_COLOR = 0xFFA5D6A7;
	private static final int TWO_LEFT_COLOR = 0xFFFFF59D;

	private final Paint hintPaint = new Paint();

	public SudokuHintView(SudokuActivity game) {
		super(game);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 9; y++) {
				int left = 9 - game.getUsedSquare(x, y).length;
				if (game.getSquareString(x, y).isEmpty() && (left == 1 || left == 2)) {
					hintPaint.setColor(left == 1 ? ONE_LEFT_COLOR : TWO_LEFT_COLOR);
					canvas.drawRect(x * size, y * size, (x + 1) * size, (y + 1) * size, hintPaint);
				}
			}
		}
		super.onDraw(canvas);
	}
}
