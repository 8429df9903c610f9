package com.renvator.sudoku;

/**
 * Started by MyActivity.startOnlineGame with the "Difficulty" extra: plays that level as
 * SudokuActivity does. No server is named, so nothing here goes online.
 */
public class OnlineActivity extends SudokuActivity {
}
