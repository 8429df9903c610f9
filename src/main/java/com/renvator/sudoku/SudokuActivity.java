package com.renvator.sudoku;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

/**
 * Sudoku game activity: loads puzzles from asset files, tracks the time and saves scores.
 */
public class SudokuActivity extends Activity
{
	//Easy level = 0, Medium level = 1, Hard level = 2, Extreme level = 3, means the level of difficulty. 
	public static final int EASY_LEVEL = 0;
	public static final int MEDIUM_LEVEL = 1;
	public static final int HARD_LEVEL = 2;
	public static final int EXTREME_LEVEL = 3;
	public static final int RESET = 4;	
	//Intent extra key for the difficulty level.
	public static final String LEVEL = "Difficulty";	
	//Two modes available according to the presence or absence of the level hint.	
	public static final int WITHOUT_HINT = 0;
	public static final int WITH_HINT = 1;
	//Intent extra key for the hint mode.
	public static final String HINT = "Hint"; 
	private static final String PUZZLE_TAG = "puzzle";
	private static final String TIME_TAG = "time";
	private static final String LEVEL_TAG = "level";
	private static final String RESET_TAG = "reset";
	public static String LEVEL_TAG_NEW = "levelpicker";
	private static final String TAG = "SudokuGame";
	
	private AdView mAdView;
	/**
	 * -1 lies outside 0 to 4, so it cannot be confused with a level or RESET.
	 */
	protected static final int CONTINUE = -1;
	MediaPlayer mp;
	
	private SudokuHintView sudokuHintView;
	private SudokuView sudokuView;
	
	private long startTime = 0L;

	private Handler customHandler = new Handler();

	AlertDialog alertDialog;
	
	// Current game state.
	private static int level;
	private static int hint;
	private static int[] puzzle = new int[9 * 9];
	static String newGame = "New Game";
	static String reset = "Reset";
	private static long timeForScore = 0;
	
	//The time spent to solve the level.
	long timeInMilliseconds = 0L;
	long timeSwapBuff = 0L;
	long updatedTime = 0L;

	/**
	 * Updates the elapsed time shown in the action bar and reposts itself.
	 */ 
	private Runnable updateTimerThread = new Runnable() {

		@Override
		public void run() {
			
			timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
			updatedTime = timeSwapBuff + timeInMilliseconds;
			
			int secs = (int) (updatedTime / 1000);
			int mins = secs / Constants.minToSec;
			secs   = secs % Constants.minToSec;
			int milliseconds = (int) (updatedTime % 1000);
			// This holds whole seconds; milliseconds are dropped. For example, updatedTime 125432
			// shows 2:05:432 and sets timeForScore to 125.
			timeForScore = mins*Constants.minToSec + secs;
			getActionBar().setTitle("" + mins + ":" + String.format("%02d", secs) + ":" + String.format("%03d", milliseconds));
			getActionBar().setIcon(R.drawable.stopwatch);
			// A zero delay reposts the update on the next pass of the main message queue. This
			// keeps the title running while the activity lives.
			customHandler.postDelayed(this, 0);
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		/**
		 * Get the intent for level and hint value.
		 */
		level = getIntent().getIntExtra(LEVEL, EASY_LEVEL);
		hint = getIntent().getIntExtra(HINT,WITHOUT_HINT);
		
		
		/**
		 * Initialize the game.
		 */
		puzzle = getPuzzle(level);
		findUsedSquares();
		

		// WITHOUT_HINT builds a SudokuView; any other mode builds a SudokuHintView. Only the view
		// built here is non-null, and showNumbers picks by the same rule.
		if (hint == WITHOUT_HINT) { 
			RelativeLayout layout = new RelativeLayout(this);
			//Layout parameters for the Sudoku view and the ad view.
			RelativeLayout.LayoutParams suParm = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams adParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
		    sudokuView = new SudokuView(this);
		    suParm.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		    mAdView = new AdView(this);
		    adParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, sudokuView.getId());
		    mAdView.setAdSize(AdSize.SMART_BANNER);
		    mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");  
		    
		    /** Test ad requests on the emulator.
		     */
		    AdRequest.Builder builder = new AdRequest.Builder();
		    builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		    
		    layout.addView(sudokuView, suParm);
		    layout.addView(mAdView, adParam);
		    mAdView.loadAd(builder.build());
		    setContentView(layout);
		    
		} else {
			RelativeLayout layout = new RelativeLayout(this);
			RelativeLayout.LayoutParams suParm = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams adParam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			sudokuHintView = new SudokuHintView(this);
			suParm.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			mAdView = new AdView(this);
			adParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, sudokuHintView.getId());
			mAdView.setAdSize(AdSize.SMART_BANNER);
			mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000"); 
			
			// Test ad requests on the emulator.
			AdRequest.Builder builder = new AdRequest.Builder();
			    builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			
			layout.addView(sudokuHintView, suParm);
			layout.addView(mAdView, adParam);
			mAdView.loadAd(builder.build());
			setContentView(layout);			    
	    
		}

		    
	    mp = MediaPlayer.create(this, R.raw.tmp);
		mp.setLooping(true);
		mp.start();
		//Start the timer for a new game; a continued game restarts it in getPuzzle.
		if (level != CONTINUE){
			startTime = SystemClock.uptimeMillis();
			customHandler.postDelayed(updateTimerThread, 0);
		}
		//Mark the intent so that a recreated activity continues the current game.
		getIntent().putExtra(LEVEL, CONTINUE);
		if (level != CONTINUE && level != RESET){
			//Remember the starting puzzle for reset.
			getPreferences(MODE_PRIVATE).edit().putString(RESET_TAG, arrayToStringPuzzle(puzzle)).commit();
			//Remember the chosen level for the score file.
			getPreferences(MODE_PRIVATE).edit().putString(LEVEL_TAG, String.valueOf(level)).commit();
		}
	}

	@Override
	 protected void onResume() {
		super.onResume();
		mp.start();
	}
	
	@Override
	protected void onDestroy() {
		// A finished game's timer would go on writing the shared timeForScore.
		customHandler.removeCallbacks(updateTimerThread);
		mp.release();
		super.onDestroy();
	}

	@Override
	 protected void onPause() {
		//When the screen off called or pause called.
		if(mAdView != null){
			mAdView.pause();
		}
		super.onPause();
		mp.pause();
		
		//If we go away from app our values stored in private preferences like puzzle and time.
		getPreferences(MODE_PRIVATE).edit().putString(PUZZLE_TAG, arrayToStringPuzzle(puzzle)).commit();
		getPreferences(MODE_PRIVATE).edit().putString(TIME_TAG, Long.toString(updatedTime)).commit();

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem mMenuItem1 = menu.add(newGame);
		mMenuItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		MenuItem mMenuItem2 = menu.add(reset);
		mMenuItem2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

   		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
	     boolean value = true;
		//New menu is added to the action bar here. 'newGame' variable is added to the menu.
		if (item.getTitle().equals(newGame)) {
			newGame();
		}
		//When the new menu item 'reset' is called the game would be reinitialized.
				else if (item.getTitle().equals(reset)) {
					// When reset clicked an dialog shown to confirm it.
					alertDialog = new AlertDialog.Builder(this).create();
					alertDialog.setTitle("Reset");
					alertDialog.setMessage("Do you want to reset game?");
					alertDialog.setButton(Dialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) { 
							startGame(RESET, hint);
						}

					});
					alertDialog.setButton(Dialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alertDialog.show();
				}
		else{
			value = super.onOptionsItemSelected(item);
		}
		return value;
	}

	/**
	 *	Shows the dialog that asks the user for the level of the new game.
	 */
	private void newGame() {
		CustomDialogFragment dialog = new CustomDialogFragment();
		dialog.show(getFragmentManager(), LEVEL_TAG_NEW);
	
	}
	
	public static class CustomDialogFragment extends DialogFragment{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Instantiate an AlertDialog.Builder object using its constructor.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			final NumberPicker levelPicker = new NumberPicker(getActivity()
					.getBaseContext());
			// The picker range 0 to 3 matches EASY_LEVEL through EXTREME_LEVEL, and the picked
			// value is passed on unchanged as the level.
			levelPicker.setMaxValue(3);
			levelPicker.setMinValue(0);
			levelPicker.setValue(0);
			String[] nums = new String[] { "Easy", "Medium", "Hard","Extreme" };
			levelPicker.setDisplayedValues(nums);
			levelPicker
			.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			builder.setView(levelPicker);
			builder.setMessage("Choose Difficulty Level");
			
			// Display two buttons for click event.
			builder.setPositiveButton("Start", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					int level = levelPicker.getValue();
					((SudokuActivity) getActivity()).startGame(level, WITHOUT_HINT);
				}
			});
			// This button passes WITH_HINT, which makes onCreate build a SudokuHintView.
			builder.setNegativeButton("Start with Hints", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					int level = levelPicker.getValue();
					((SudokuActivity) getActivity()).startGame(level, WITH_HINT);
				}
			});
			return builder.create();
					
	}
	};

	/**
	 * Start game with a new level and new puzzle.
	 * 
	 * @param level the difficulty level, or RESET
	 * @param hint the hint mode
	 */
	private void startGame(int level, int hint) {
		/**
		 * This method is used to start a new game when the choose the
		 * difficulty level and hint.
		 */
		Intent intent = new Intent(this, SudokuActivity.class);
                intent.putExtra(SudokuActivity.LEVEL, level);
                intent.putExtra(SudokuActivity.HINT, hint);

		startActivity(intent);
		// finish() ends this instance so only the new one, with the new level and hint extras,
		// stays on the back stack.
		finish();
	}

	/**
	 * It picks a random puzzle from the .txt file according to the level of difficulty. 
	 * 
	 * @param level the difficulty level, CONTINUE or RESET
	 * @return the puzzle as an array
	 */
	private int[] getPuzzle(int level) {
		String puzzle;
		Random puzzleRandom = new Random();
		//CONTINUE restores the saved puzzle and time.
		switch (level) {
		case CONTINUE:
		    // The random easy puzzle is used only when no puzzle has been saved yet.
		    ArrayList<String> previous = getPuzzleFromText("easyPuzzle.txt");
		    puzzle = previous.get(puzzleRandom.nextInt(previous.size()));
		    puzzle = getPreferences(MODE_PRIVATE).getString(PUZZLE_TAG, puzzle);
			// This shifts startTime back by the saved elapsed time so the clock resumes where it
			// stopped. For example, a saved value of 30000 makes startTime = now - 30000, so the
			// title shows 0:30:000 and counts up. This case posts the timer itself, which is why
			// onCreate skips posting for CONTINUE.
			startTime = SystemClock.uptimeMillis() - Long.valueOf(getPreferences(MODE_PRIVATE).getString(TIME_TAG, Long.toString(updatedTime)));
			customHandler.postDelayed(updateTimerThread, 0);
			break;
		case MEDIUM_LEVEL:
			ArrayList<String> medium = getPuzzleFromText("mediumPuzzle.txt");
			puzzle = medium.get(puzzleRandom.nextInt(medium.size()));
			break;

		case HARD_LEVEL:
			ArrayList<String> hard = getPuzzleFromText("hardPuzzle.txt");
			puzzle = hard.get(puzzleRandom.nextInt(hard.size()));
			break;
		case EXTREME_LEVEL:
			ArrayList<String> extreme = getPuzzleFromText("extremePuzzle.txt");
			puzzle = extreme.get(puzzleRandom.nextInt(extreme.size()));
			break;
		case RESET:
			ArrayList<String> easy = getPuzzleFromText("easyPuzzle.txt");
			puzzle = easy.get(puzzleRandom.nextInt(easy.size()));
			puzzle = getPreferences(MODE_PRIVATE).getString(RESET_TAG, puzzle);
			break;
		// EASY_LEVEL falls through to default, so any unknown level also gets an easy puzzle.
		case EASY_LEVEL:
			// The original level is the default easy level.
		default:
			ArrayList<String> defaultEasy = getPuzzleFromText("easyPuzzle.txt");
			puzzle = defaultEasy.get(puzzleRandom.nextInt(defaultEasy.size()));
			break;
		}

		return stringToArrayPuzzle(puzzle);
	}

	/**
	 * Converts a puzzle array to a string of digits.
	 */
	private static String arrayToStringPuzzle(int[] puzzle) {
		StringBuilder buf = new StringBuilder();

		for (int element : puzzle) {
			buf.append(element);
		}
		return buf.toString();
	}
	
	/**
	 * Converts a string of digits back to a puzzle array.
	 */
	protected static int[] stringToArrayPuzzle(String puzzle) {
		// Assume that the puzzle string is 81 characters
		
		int[] result = new int[puzzle.length()];
		for (int i = 0; i < result.length; i++) {
			// A digit character minus '0' gives its value. For example, '7' gives 7.
			result[i] = puzzle.charAt(i) - '0';
		}
		return result;
	}

	// ***********************************************************************************

	// The Sudoku Implementation Logic
	// A number is used for a square when it appears in its column, row or block.
	
	//Values already used in the column, row and block of each square.
	private final int[][][] usedSquares = new int[9][9][];
	
	/**
	 * Returns the value at column x, row y.
	 */
	private int getSquare(int x, int y) {
		// The board is stored row by row: x is the column and y is the row. For example, x=2, y=1
		// is index 11.
		return puzzle[y * 9 + x];
	}

	/**
	 * Sets a square and, once the board is full, saves the score and shows it.
	 */
	private void setSquare(int x, int y, int value) {
		puzzle[y * 9 + x] = value;
		String string = arrayToStringPuzzle(puzzle);
		// Each square is a single digit and 0 marks an empty square, so the board is full exactly
		// when no '0' remains.
		if(!string.contains("0")){
			// Integer division happens before the multiply, so the score drops in steps. For
			// example, 125 seconds gives 3600 / 125 = 28, so 2800. Any time over 3600 seconds
			// gives 0. timeForScore must be above zero here.
			long score = (3600L / timeForScore) * 100;
			String fileName;
			if(level == EASY_LEVEL){
				fileName = "easyHighScore.txt";
			}
			else if(level == MEDIUM_LEVEL){
				fileName = "mediumHighScore.txt";
			}
			else if(level == HARD_LEVEL){
				fileName = "hardHighScore.txt";
			}
			else if(level == EXTREME_LEVEL){
				fileName = "extremeHighScore.txt";
			}
			else{
				// For CONTINUE or RESET, the level is taken from the stored preference. Any other
				// stored value falls back to the easy file.
				int tempLevel = Integer.valueOf(getPreferences(MODE_PRIVATE).getString(LEVEL_TAG, String.valueOf(level)));
				if(tempLevel == EASY_LEVEL){
					fileName = "easyHighScore.txt";
				}
				else if(tempLevel == MEDIUM_LEVEL){
					fileName = "mediumHighScore.txt";
				}
				else if(tempLevel == HARD_LEVEL){
					fileName = "hardHighScore.txt";
				}
				else if(tempLevel == EXTREME_LEVEL){
					fileName = "extremeHighScore.txt";
				}
				else{
					fileName = "easyHighScore.txt";
				}
			}
			// Minutes and seconds are not zero padded. For example, 125 seconds is written as
			// "2:5".
			saveScoreNew(fileName, (String.valueOf(timeForScore / Constants.minToSec) + ":" + String.valueOf(timeForScore % Constants.minToSec)), String.valueOf(score));
			alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Congratulations");
			alertDialog.setMessage("Your Score is: " + score);
			alertDialog.setButton(Dialog.BUTTON_POSITIVE, "New Game", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					newGame();
				}
			});
			alertDialog.setButton(Dialog.BUTTON_NEGATIVE, "Continue", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.show();
		}
		
	}

	/**
	 * Returns the square's value as text, or an empty string for an empty square.
	 */
	protected String getSquareString(int x, int y) {
		int value = getSquare(x, y);
		if (value == 0) {
			return "";
		} else {
			return String.valueOf(value);
		}
	}

	/**
	 * Sets the square at x, y if the value is not used in its column, row or block.
	 * 
	 * @return whether the square was set
	 */
	protected boolean setSquareIfValid(int x, int y, int value) {
		int[] used = getUsedSquare(x, y);
		// Assume we can set it only if it is unused already
		if (value != 0) {
			for (int i : used) {
				if (i == value) {
					return false;
				}
			}
		}

		setSquare(x, y, value);
		// One change affects the used values of every square in the same row, column and block, so
		// all of them are rebuilt.
		findUsedSquares();
		return true;
	}

	/**
	 * Shows the numbers dialog for the square, or a message when no move is possible.
	 */
	protected void showNumbers(int x, int y) {
		int[] used = getUsedSquare(x, y);
		// Nine used values means every digit 1 to 9 already appears in the square's row, column or
		// block.
		if (used.length == 9) {
			Toast toast = Toast.makeText(this, R.string.no_moves_label,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			// This must match the view created in onCreate for this hint mode.
			if (hint == WITHOUT_HINT) {
				Dialog alert = new NumbersDialog(this, used, sudokuView, hint);
				alert.show();
			}
			else {
				Dialog alert = new NumbersDialog(this, used, sudokuHintView, hint);
				alert.show();
			}
		}
	}

	/**
	 * Returns the values already used for the square at x, y.
	 */
	protected int[] getUsedSquare(int x, int y) {
		return usedSquares[x][y];
	}

	

	/**
	 * Recomputes the used values of every square from its column, row and block.
	 */
	private void findUsedSquares() {
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 9; y++) {
				usedSquares[x][y] = findUsedSquares(x, y);
			}
		}
	}

	/**
	 * Returns the values used in the column, row and block of the square, in ascending order.
	 */
	private int[] findUsedSquares(int x, int y) {
		// Each value is stored at index value - 1. Repeats collapse into one slot, and the
		// compressed result comes out in ascending order. For example, seeing 5, 3, 5 gives [3,
		// 5].
		int[] array = new int[9];
		// Column
		for (int i = 0; i < 9; i++) {
			// The square's own cell is skipped so its current value does not count as used. This
			// lets the player keep or re-enter it.
			if (i != y) {
				int value = getSquare(x, i);
				if (value != 0) {
					array[value - 1] = value;
				}
			}
		}
		// Row
		for (int i = 0; i < 9; i++) {
			if (i != x) {
				int value = getSquare(i, y);
				if (value != 0) {
					array[value - 1] = value;
				}
			}
		}

		// Square
		int squareX = x / 3 * 3;
		int squareY = y / 3 * 3;

		for (int x2 = squareX; x2 < squareX + 3; x2++) {
			for (int y2 = squareY; y2 < squareY + 3; y2++) {
				if (!(x2 == x && y2 == y)) {
					int value = getSquare(x2, y2);
					if (value != 0) {
						array[value - 1] = value;
					}
				}
			}
		}

		// Compress
		int size = 0;
		for (int value : array) {
			if (value != 0) {
				size++;
			}
		}

		int[] resultArray = new int[size];
		int index = 0;
		for (int value : array) {
			if (value != 0) {
				resultArray[index++] = value;
			}
		}

		return resultArray;
	}
	
	
	/**
	 * Reads all puzzles, one per line, from the given asset file.
	 */
	public ArrayList<String> getPuzzleFromText(String fileName) {
		ArrayList<String> puzzles = new ArrayList<String>();
		InputStream in;
		try {
			in = getAssets().open(fileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String line;
			while ((line = br.readLine()) != null) {
				puzzles.add(line);
			}
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return puzzles;
	}	
	
	/**
	 * Appends one line of the form "minutes:seconds score" per finished game. The file is created
	 * first if it does not exist.
	 */
	public void saveScoreNew(String fileName, String time, String score){
		File scoreFile = new File("sdcard/" + fileName);
		if(!scoreFile.exists()){
			try {
				scoreFile.createNewFile();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
	    }	
		
		BufferedWriter writer;
		try {
			// Opening in append mode keeps the earlier scores.
			writer = new BufferedWriter(new FileWriter(scoreFile, true));
			writer.append(time + " " + score);
			writer.newLine();
			writer.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}
	
	
}
