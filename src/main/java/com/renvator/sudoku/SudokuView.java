package com.renvator.sudoku;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The 9x9 board of a SudokuActivity: draws each square's value with the 3x3 blocks marked and the
 * selected square highlighted. A touched square is selected and offered the numbers dialog.
 */
public class SudokuView extends View {

	private static final int SELECTED_COLOR = 0xFFBBDEFB;

	protected final SudokuActivity game;
	// The side of one square, in pixels.
	protected float size;
	// Column and row of the selected square; -1 draws the highlight off the board until a touch.
	private int selX = -1;
	private int selY = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SudokuView(SudokuActivity game) {
		super(game);
		this.game = game;
		setBackgroundColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		size = Math.min(w, h) / 9f;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(SELECTED_COLOR);
		canvas.drawRect(selX * size, selY * size, (selX + 1) * size, (selY + 1) * size, paint);

		// Lines between squares, thicker around each 3x3 block.
		paint.setColor(Color.BLACK);
		for (int i = 0; i <= 9; i++) {
			paint.setStrokeWidth(i % 3 == 0 ? 4 : 1);
			canvas.drawLine(0, i * size, 9 * size, i * size, paint);
			canvas.drawLine(i * size, 0, i * size, 9 * size, paint);
		}

		paint.setTextSize(size * 0.7f);
		// Centres the digits vertically in their squares.
		float middle = size / 2 - (paint.ascent() + paint.descent()) / 2;
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 9; y++) {
				canvas.drawText(game.getSquareString(x, y), x * size + size / 2, y * size + middle, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_DOWN) {
			return super.onTouchEvent(event);
		}
		int x = (int) (event.getX() / size);
		int y = (int) (event.getY() / size);
		// The view may be longer than the board; a touch beside it selects nothing.
		if (x < 9 && y < 9) {
			selX = x;
			selY = y;
			invalidate();
			game.showNumbers(x, y);
		}
		return true;
	}

	/**
	 * Puts the number from the numbers dialog, or 0 to clear, in the selected square.
	 */
	public void setSelectedSquare(int tile) {
		if (game.setSquareIfValid(selX, selY, tile)) {
			invalidate();
		}
	}
}
