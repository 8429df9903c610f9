/*
 * Drives the app under Robolectric much as a user would, and checks what each step starts, shows
 * and writes. The shared fields hold the menu and the current game, and game() always destroys the
 * previous game before it builds the next. Menu clicks and dialog buttons are followed by
 * runTasks(), and their results are read back with getNextStartedActivity(). finish() solves the
 * dealt puzzle by backtracking and enters the last square through the numbers dialog, so the
 * game's own finish path writes the score files that storage() empties before each test.
 */
package com.renvator.sudoku;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * Each job of the app from its own start: the launcher, the menu, the dialogs, the started Intents
 * and the activities built from them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * Indexed by level, Easy to Extreme; each line of an asset must equal squares() of a dealt
	 * board, 81 digits in row-major order with 0 for an empty square.
	 */
	private static final String[] PUZZLE_FILES = { "easyPuzzle.txt", "mediumPuzzle.txt", "hardPuzzle.txt",
			"extremePuzzle.txt" };
	/**
	 * Score file names under sdcard/, in the same level order as ScoreActivity's table.
	 */
	private static final String[] SCORE_FILES = { "easyHighScore.txt", "mediumHighScore.txt", "hardHighScore.txt",
			"extremeHighScore.txt" };
	/**
	 * Pixels per square: game() lays the board out 900 wide and 1100 tall, so SudokuView computes
	 * size = min(900, 1100) / 9 = 100.
	 */
	private static final int SQUARE = 100;

	/**
	 * The game built last; tests read it back with controller.get() after a menu action has
	 * replaced it.
	 */
	private ActivityController<SudokuActivity> controller;
	/**
	 * Kept so a test can recreate the menu, as a turn of the screen does.
	 */
	private ActivityController<? extends Activity> menuController;

	@Before
	public void storage() {
		// The working directory stands for the device's root: scores go to sdcard/ under it.
		File sdcard = new File("sdcard");
		sdcard.mkdirs();
		for (String name : SCORE_FILES) {
			new File(sdcard, name).delete();
		}
		// Gives every data source empty media info, so the game's MediaPlayer can be prepared and
		// played under the shadow.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
	}

	// ---- the jobs

	@Test
	public void start() throws Exception {
		MyActivity menu = menu();
		for (int id : new int[] { R.id.btnContinue, R.id.btnNew, R.id.btnScore, R.id.btnAbout }) {
			assertTrue(menu.findViewById(id).isShown());
		}
		assertEquals("New Game", ((TextView) menu.findViewById(R.id.btnNew)).getText().toString());
	}

	@Test
	public void newGameAtEachLevel() throws Exception {
		MyActivity menu = menu();
		for (int level = 0; level < 4; level++) {
			// BUTTON_POSITIVE deals without hints; the -9 default makes a missing extra fail the
			// check rather than read as 0.
			Intent started = pick(menu, R.id.btnNew, level, DialogInterface.BUTTON_POSITIVE);
			assertEquals(level, started.getIntExtra("Difficulty", -9));
			assertEquals(0, started.getIntExtra("Hint", -9));
			SudokuActivity game = game(started);
			assertEquals(SudokuView.class, board(game).getClass());
			assertTrue(lines(PUZZLE_FILES[level]).contains(squares(game)));
			assertTrue(game.mp.isPlaying() && game.mp.isLooping());
		}
		// BUTTON_NEGATIVE asks for hints, which also swaps the board for SudokuHintView.
		Intent started = pick(menu, R.id.btnNew, 2, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, started.getIntExtra("Hint", -9));
		SudokuActivity game = game(started);
		assertEquals(SudokuHintView.class, board(game).getClass());
		assertTrue(lines(PUZZLE_FILES[2]).contains(squares(game)));

		// The music comes back after a pause, and is let go with the game.
		controller.pause().resume();
		assertTrue(game.mp.isPlaying());
		controller.pause().stop().destroy();
		// The shadow's END state is reached only once the player has been released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(game.mp).getState());

		// The level dialog outlives a turn of the screen.
		menu.findViewById(R.id.btnNew).performClick();
		runTasks();
		// The recreated menu must show the level dialog again, since pickIn reads the latest
		// AlertDialog.
		menu = (MyActivity) menuController.recreate().get();
		assertEquals(1, pickIn(menu, 1, DialogInterface.BUTTON_POSITIVE).getIntExtra("Difficulty", -9));
	}

	@Test
	public void move() throws Exception {
		SudokuActivity game = game(level(0));
		// Index to column and row: index 12 is x = 3, y = 1.
		int empty = squares(game).indexOf('0');
		int x = empty % 9, y = empty / 9;
		NumbersDialog dialog = touch(game, x, y);
		int[] used = game.getUsedSquare(x, y);
		assertTrue(used.length > 0);
		int free = 0;
		// Each number's button is hidden exactly when getUsedSquare lists it; binarySearch needs
		// that list sorted ascending, and free ends as the largest shown number.
		for (int tile = 1; tile <= 9; tile++) {
			boolean hidden = dialog.findViewById(numberId(tile)).getVisibility() == View.INVISIBLE;
			assertEquals(Arrays.binarySearch(used, tile) >= 0, hidden);
			free = hidden ? free : tile;
		}
		dialog.findViewById(numberId(free)).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(String.valueOf(free), game.getSquareString(x, y));

		// The plain number button stands for 0, which clears the square.
		touch(game, x, y).findViewById(R.id.number).performClick();
		assertEquals("", game.getSquareString(x, y));

		// Row 0 holds 1 to 8 beside the empty square (0, 0), and its column a 9.
		clear(game);
		for (int i = 1; i <= 8; i++) {
			game.setSquareIfValid(i, 0, i);
		}
		game.setSquareIfValid(0, 5, 9);
		Dialog before = ShadowDialog.getLatestDialog();
		// With all nine numbers used the board gives a toast instead of a dialog, so the latest
		// dialog stays the one from before.
		touch(board(game), 0, 0);
		assertEquals(game.getString(R.string.no_moves_label), ShadowToast.getTextOfLatestToast());
		assertEquals(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void hintsShadeSquaresByNumbersLeft() throws Exception {
		SudokuActivity game = game(level(0).putExtra("Hint", 1));
		// (0, 0) has one number left: 1 to 7 in its row and 8 in its column; (1, 0) has two.
		clear(game);
		for (int i = 2; i <= 8; i++) {
			game.setSquareIfValid(i, 0, i - 1);
		}
		game.setSquareIfValid(0, 4, 8);
		Map<Integer, Integer> shades = shades(board(game));
		assertNotNull(shades.get(0));
		// Square 0 has one number left and square 1 two, so their colours serve as the key for the
		// expected map built next.
		assertNotEquals(shades.get(0), shades.get(1));
		Map<Integer, Integer> expected = new HashMap<>();
		for (int square = 0; square < 81; square++) {
			int left = 9 - game.getUsedSquare(square % 9, square / 9).length;
			if (game.getSquareString(square % 9, square / 9).isEmpty() && (left == 1 || left == 2)) {
				// shades.get(left - 1) is square 0's colour for one left and square 1's for two
				// left.
				expected.put(square, shades.get(left - 1));
			}
		}
		assertEquals(expected, shades);

		SudokuActivity plain = game(level(0));
		clear(plain);
		// On a plain board only the selection highlight is drawn, at -100 while nothing is
		// selected, which shades() leaves out.
		assertTrue(shades(board(plain)).isEmpty());
	}

	@Test
	public void timerShowsElapsedTime() throws Exception {
		SudokuActivity game = game(level(0));
		// 61,500 ms shows as minutes, two-digit seconds and three-digit milliseconds: 1:01:500.
		ShadowSystemClock.advanceBy(Duration.ofMillis(61500));
		runTasks();
		assertEquals("1:01:500", game.getActionBar().getTitle().toString());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		runTasks();
		assertEquals("1:03:500", game.getActionBar().getTitle().toString());
	}

	@Test
	public void finishSavesScoreAndOffersNewGame() throws Exception {
		SudokuActivity game = game(level(1));
		// 125,400 ms at medium is 2 minutes and 5 seconds; the score line leaves the seconds
		// unpadded, "2:5", unlike the title.
		finish(game, 125_400);
		assertEquals(Arrays.asList("2:5 2800"), lines(new File("sdcard", SCORE_FILES[1])));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Congratulations", shadowOf(done).getTitle().toString());
		assertEquals("Your Score is: 2800", shadowOf(done).getMessage().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runTasks();
		// OK on the congratulations dialog opens the level dialog again.
		assertEquals("Choose Difficulty Level", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void gameMenuResetsAndStartsNewGames() throws Exception {
		SudokuActivity game = game(level(2));
		String dealt = squares(game);
		int empty = dealt.indexOf('0');
		game.setSquareIfValid(empty % 9, empty / 9, firstFree(game, empty));
		assertNotEquals(dealt, squares(game));

		menuItem(game, "Reset");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to reset game?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runTasks();
		Intent reset = shadowOf(game).getNextStartedActivity();
		assertTrue(game.isFinishing());
		// The confirmed reset finishes this game and starts one that deals the puzzle as first
		// dealt, without the move.
		assertEquals(dealt, squares(game(reset)));

		// game(reset) replaced controller, so this is the reset game.
		game = controller.get();
		menuItem(game, "New Game");
		runTasks();
		// A turn of the screen: the game saves its state and is built again from its Intent.
		Bundle state = new Bundle();
		// Saves the state in the middle of the level dialog and rebuilds from the same Intent, as
		// a turn of the screen does.
		controller.pause().saveInstanceState(state).stop().destroy();
		controller = Robolectric.buildActivity(SudokuActivity.class, game.getIntent()).create(state).start().postCreate(state).resume();
		game = controller.get();
		// The dialog must be shown again on the rebuilt game for pickIn to find it.
		Intent next = pickIn(game, 3, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, next.getIntExtra("Hint", -9));
		assertTrue(lines(PUZZLE_FILES[3]).contains(squares(game(next))));
	}

	@Test
	public void continueBringsBackSquaresAndTime() throws Exception {
		MyActivity menu = menu();
		// A hint game, so Continue must carry Hint 1 forward.
		SudokuActivity game = game(pick(menu, R.id.btnNew, 0, DialogInterface.BUTTON_NEGATIVE));
		int empty = squares(game).indexOf('0');
		game.setSquareIfValid(empty % 9, empty / 9, firstFree(game, empty));
		String played = squares(game);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
		runTasks();

		Intent resumed = click(menu, R.id.btnContinue);
		assertEquals(1, resumed.getIntExtra("Hint", -9));
		game = game(resumed);
		assertEquals(played, squares(game));
		runTasks();
		// Thirty seconds played before the menu's Continue come back as the starting time.
		assertEquals("0:30:000", game.getActionBar().getTitle().toString());
	}

	@Test
	public void scoresListBestFirst() throws Exception {
		// Written out of order; ScoreActivity sorts by the number after the space, highest first.
		Files.write(new File("sdcard", SCORE_FILES[2]).toPath(), Arrays.asList("2:5 2800", "0:50 7200", "1:30 4000"));
		MyActivity menu = menu();
		Intent scores = pick(menu, R.id.btnScore, 2, DialogInterface.BUTTON_POSITIVE);
		assertEquals("0:50 7200\n1:30 4000\n2:5 2800", text(scores));
		// No file for level 3 after storage(), so the empty-list text shows.
		assertEquals(menu.getString(R.string.no_scores), text(pick(menu, R.id.btnScore, 3, DialogInterface.BUTTON_POSITIVE)));
	}

	@Test
	public void aboutShowsText() throws Exception {
		MyActivity menu = menu();
		assertEquals(menu.getString(R.string.about_text), text(click(menu, R.id.btnAbout)));
	}

	// ---- the rules the jobs rest on

	@Test
	public void usedNumbersAndSetSquareIfValid() throws Exception {
		SudokuActivity game = game(level(0));
		clear(game);
		game.setSquareIfValid(4, 4, 5); // the square itself
		game.setSquareIfValid(8, 4, 1); // its row
		game.setSquareIfValid(4, 0, 2); // its column
		game.setSquareIfValid(3, 5, 3); // its block
		game.setSquareIfValid(0, 0, 4); // none of these
		// The square's own value 5 and the unrelated 4 are left out, and the result is ascending.
		assertArrayEquals(new int[] { 1, 2, 3 }, game.getUsedSquare(4, 4));
		// Column 4 holds 2 at y = 0 and 5 at y = 4; the block of rows 6 to 8 is empty.
		assertArrayEquals(new int[] { 2, 5 }, game.getUsedSquare(4, 8));

		assertFalse(game.setSquareIfValid(4, 4, 1));
		// (5, 3) shares the block of columns and rows 3 to 5 with the 3 at (3, 5).
		assertFalse(game.setSquareIfValid(5, 3, 3));
		assertEquals("5", game.getSquareString(4, 4));
		assertTrue(game.setSquareIfValid(4, 4, 9));
		assertEquals("9", game.getSquareString(4, 4));
		assertTrue(game.setSquareIfValid(4, 4, 0));
		assertEquals("", game.getSquareString(4, 4));
	}

	@Test
	public void numbersDialogKeys() throws Exception {
		SudokuActivity game = game(level(0));
		clear(game);
		game.setSquareIfValid(1, 0, 4);
		NumbersDialog dialog = touch(game, 0, 0);
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, 0);
		// 4 is used at (1, 0), so the key is taken but the square stays empty and the dialog stays
		// open.
		assertTrue(dialog.onKeyDown(KeyEvent.KEYCODE_4, down));
		assertEquals("", game.getSquareString(0, 0));
		assertTrue(dialog.isShowing());
		assertTrue(dialog.onKeyDown(KeyEvent.KEYCODE_7, down));
		assertEquals("7", game.getSquareString(0, 0));
		assertFalse(dialog.isShowing());

		// Both 0 and space clear a filled square.
		for (int key : new int[] { KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_SPACE }) {
			game.setSquareIfValid(0, 0, 7);
			assertTrue(touch(game, 0, 0).onKeyDown(key, down));
			assertEquals("", game.getSquareString(0, 0));
		}
		// Any other key is refused and changes nothing.
		assertFalse(touch(game, 0, 0).onKeyDown(KeyEvent.KEYCODE_A, down));
		assertEquals("", game.getSquareString(0, 0));
	}

	@Test
	public void scoreFilesAndSteps() throws Exception {
		long[] millis = { 125_400, 90_900, 3_599_000, 3_601_000 };
		// Minutes are never folded into hours: 3,601,000 ms is "60:1" with score 0, and 90,900 ms
		// drops the 900 ms to "1:30".
		String[] lines = { "2:5 2800", "1:30 4000", "59:59 100", "60:1 0" };
		for (int level = 0; level < 4; level++) {
			finish(game(level(level)), millis[level]);
			assertEquals(Arrays.asList(lines[level]), lines(new File("sdcard", SCORE_FILES[level])));
		}

		// A continued game and a reset one score at the level stored when it was dealt.
		game(level(2));
		// Each file already holds one line from the loop above, so a second line proves the
		// continued game scored at level 2.
		finish(game(level(SudokuActivity.CONTINUE)), 1_000);
		assertEquals(2, lines(new File("sdcard", SCORE_FILES[2])).size());
		game(level(1));
		finish(game(level(SudokuActivity.RESET)), 1_000);
		assertEquals(2, lines(new File("sdcard", SCORE_FILES[1])).size());
	}

	@Test
	public void continueAndResetDealTheStoredPuzzles() throws Exception {
		// Nothing saved yet: an easy puzzle.
		assertTrue(lines(PUZZLE_FILES[0]).contains(squares(game(level(SudokuActivity.CONTINUE)))));

		SudokuActivity game = game(level(3));
		String dealt = squares(game);
		int empty = dealt.indexOf('0');
		game.setSquareIfValid(empty % 9, empty / 9, firstFree(game, empty));
		// Continue brings the move back, so its board differs from the dealt one, while Reset
		// deals the puzzle as it first was.
		assertNotEquals(dealt, squares(game(level(SudokuActivity.CONTINUE))));
		assertEquals(dealt, squares(game(level(SudokuActivity.RESET))));
	}

	// ---- driving the app

	/** Starts the manifest's launcher and waits out the splash. */
	private MyActivity menu() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher activity is found from the manifest, not named here.
		menuController = Robolectric.buildActivity(activityClass(launch), launch).setup();
		MyActivity menu = (MyActivity) menuController.get();
		assertNull(menu.findViewById(R.id.btnNew)); // the splash first
		// Polls with real sleeps, idling the main looper between them, for at most 100 rounds of
		// 100 ms.
		for (int i = 0; i < 100 && menu.findViewById(R.id.btnNew) == null; i++) {
			Thread.sleep(100);
			shadowOf(getMainLooper()).idle();
		}
		return menu;
	}

	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			// Turns a missing class into a failed test rather than a checked exception.
			throw new AssertionError(e);
		}
	}

	private static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		runTasks();
		// Null when the click started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Opens a level dialog from the menu, picks the level and presses the button. */
	private static Intent pick(MyActivity menu, int id, int level, int button) {
		menu.findViewById(id).performClick();
		return pickIn(menu, level, button);
	}

	private static Intent pickIn(Activity activity, int level, int button) {
		// Runs queued tasks before reading the latest dialog, and again after the button so the
		// started Intent is recorded.
		runTasks();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		find(dialog.getWindow().getDecorView(), NumberPicker.class).setValue(level);
		dialog.getButton(button).performClick();
		runTasks();
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Depth first: the view itself, then each child in order; the first match wins and null means
	 * none.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Also used with CONTINUE and RESET, which ride in the same Difficulty extra.
	 */
	private static Intent level(int level) {
		return new Intent(RuntimeEnvironment.getApplication(), SudokuActivity.class).putExtra("Difficulty", level);
	}

	/** Builds the game from its Intent; its timer reposts itself, so the looper is stepped, never idled. */
	private SudokuActivity game(Intent intent) {
		// The game before it is left, as the back key or its own finish() leaves it.
		if (controller != null && !controller.get().isDestroyed()) {
			controller.pause().stop().destroy();
		}
		// postCreate is called by hand here, as the single create-to-resume steps leave it out.
		controller = Robolectric.buildActivity(SudokuActivity.class, intent).create().start().postCreate(null).resume();
		SudokuActivity game = controller.get();
		// The 200 extra pixels below the board let touches miss it, which SudokuView ignores.
		board(game).layout(0, 0, 9 * SQUARE, 11 * SQUARE);
		runTasks();
		return game;
	}

	private static String text(Intent intent) {
		Activity screen = Robolectric.buildActivity(activityClass(intent), intent).create().get();
		return find(screen.findViewById(android.R.id.content), TextView.class).getText().toString();
	}

	private static void runTasks() {
		for (int i = 0; i < 20; i++) {
			// Each step runs at most one queued task, so a chain of more than twenty posted steps
			// is left pending.
			shadowOf(getMainLooper()).runOneTask();
		}
	}

	private static SudokuView board(SudokuActivity game) {
		return find(game.findViewById(android.R.id.content), SudokuView.class);
	}

	private static NumbersDialog touch(SudokuActivity game, int x, int y) {
		touch(board(game), x, y);
		// If the touch showed no dialog this returns whatever dialog was shown last.
		return (NumbersDialog) ShadowDialog.getLatestDialog();
	}

	private static void touch(View board, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Aims at the square's centre: square (3, 1) is touched at (350, 150).
		board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x * SQUARE + 50, y * SQUARE + 50, 0));
	}

	private static void menuItem(SudokuActivity game, String title) {
		RoboMenu menu = new RoboMenu(game);
		// Fills a detached menu and selects the item by title, with no menu shown.
		game.onCreateOptionsMenu(menu);
		game.onOptionsItemSelected(menu.findMenuItem(title));
	}

	private static int numberId(int tile) {
		// Tiles 1 to 9 only; 0 or 10 throws an ArrayIndexOutOfBoundsException.
		return new int[] { R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4, R.id.number_5, R.id.number_6,
				R.id.number_7, R.id.number_8, R.id.number_9 }[tile - 1];
	}

	private static String squares(SudokuActivity game) {
		StringBuilder squares = new StringBuilder();
		// Rows outer, so character y * 9 + x is square (x, y), the index that callers split with %
		// 9 and / 9.
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				String value = game.getSquareString(x, y);
				squares.append(value.isEmpty() ? "0" : value);
			}
		}
		return squares.toString();
	}

	private static void clear(SudokuActivity game) {
		for (int square = 0; square < 81; square++) {
			// Row-major index back to column and row.
			game.setSquareIfValid(square % 9, square / 9, 0);
		}
	}

	private static int firstFree(SudokuActivity game, int square) {
		int free = 1;
		for (int used : game.getUsedSquare(square % 9, square / 9)) {
			// Relies on the used numbers being ascending: {1, 2, 4} moves free from 1 to 2 to 3
			// and stops, giving 3; with all nine used it gives 10.
			free += used == free ? 1 : 0;
		}
		return free;
	}

	/** Fills the dealt puzzle, the last square through the numbers dialog, after the given time. */
	private static void finish(SudokuActivity game, long millis) {
		int[] solution = new int[81];
		String dealt = squares(game);
		for (int i = 0; i < 81; i++) {
			solution[i] = dealt.charAt(i) - '0';
		}
		assertTrue(solve(solution, 0));
		// Every empty square before the last is set directly, then the clock moves, so the game
		// finishes on the last square only after the given time.
		int last = dealt.lastIndexOf('0');
		for (int i = 0; i < last; i++) {
			if (dealt.charAt(i) == '0') {
				assertTrue(game.setSquareIfValid(i % 9, i / 9, solution[i]));
			}
		}
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
		runTasks();
		// Entering the last square through the dialog runs the game's own finish path; the tasks
		// after it let the dialog and score file appear.
		touch(game, last % 9, last / 9).findViewById(numberId(solution[last])).performClick();
		runTasks();
	}

	private static boolean solve(int[] grid, int from) {
		int i = from;
		// Skips filled squares, so a dealt grid with no 0 is already solved.
		while (i < 81 && grid[i] != 0) {
			i++;
		}
		if (i == 81) {
			return true;
		}
		for (int value = 1; value <= 9; value++) {
			boolean free = true;
			for (int k = 0; k < 9 && free; k++) {
				// Square k of i's block: block origin row i / 27 * 3, column i % 9 / 3 * 3; for i
				// = 40 and k = 4 this is (3 + 1) * 9 + 3 + 1 = 40.
				int block = (i / 27 * 3 + k / 3) * 9 + i % 9 / 3 * 3 + k % 3;
				free = grid[i / 9 * 9 + k] != value && grid[k * 9 + i % 9] != value && grid[block] != value;
			}
			if (free) {
				grid[i] = value;
				if (solve(grid, i + 1)) {
					return true;
				}
			}
		}
		// Undoes the last try so the caller can try its next value.
		grid[i] = 0;
		return false;
	}

	/** The squares shaded under the board, by their colour. */
	private static Map<Integer, Integer> shades(SudokuView board) {
		Canvas canvas = new Canvas();
		board.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		Map<Integer, Integer> shades = new HashMap<>();
		for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
			ShadowCanvas.RectPaintHistoryEvent rect = drawn.getDrawnRect(i);
			// Only rectangles exactly one square wide with a corner on the board count, keyed by
			// row-major index from the corner.
			if (rect.left >= 0 && rect.top >= 0 && rect.right - rect.left == SQUARE) {
				shades.put((int) (rect.top / SQUARE) * 9 + (int) (rect.left / SQUARE), rect.paint.getColor());
			}
		}
		return shades;
	}

	private static List<String> lines(String asset) throws Exception {
		// Splits the whole asset on newlines, one puzzle per element.
		return Arrays.asList(new String(RuntimeEnvironment.getApplication().getAssets().open(asset).readAllBytes())
				.split("\n"));
	}

	private static List<String> lines(File file) throws Exception {
		return Files.readAllLines(file.toPath());
	}
}
