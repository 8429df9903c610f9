/*
 * Shared constants: two 60-based factors for converting minutes to seconds and hours to minutes,
 * and for each of four difficulty levels the name of a high-score file and of a puzzle file.
 */
package com.renvator.sudoku;

public interface Constants {
	public static final int minToSec = 60;
	public static final int hourToMin = 60;
	public static final String easyHighScoreFile = "easyHighScore.txt";
	public static final String mediumHighScoreFile = "mediumHighScore.txt";
	public static final String hardHighScoreFile = "hardHighScore.txt";
	public static final String extremeHighScoreFile = "extremeHighScore.txt";
	public static final String easyPuzzleFile = "easyPuzzle.txt";
	public static final String mediumPuzzleFile = "mediumPuzzle.txt";
	public static final String hardPuzzleFile = "hardPuzzle.txt";
	public static final String extremePuzzleFile = "extremePuzzle.txt";
}
