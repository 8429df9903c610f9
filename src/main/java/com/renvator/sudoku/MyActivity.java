/*
 * Shows a full-screen splash layout, then after a background delay switches to the main menu and
 * routes its buttons through one click handler. MyTask sleeps on a worker thread, and its
 * onPostExecute swaps in the main layout and wires the four menu buttons to onClick. New Game and
 * Records open dialog fragments with a difficulty picker, and their button callbacks call back
 * into the hosting MyActivity to start SudokuActivity or ScoreActivity. The static hint_continue
 * carries the hint mode from the last new-game choice to a later Continue press.
 */
package com.renvator.sudoku;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;

public class MyActivity extends Activity implements View.OnClickListener {

    static final private String TAG = "MySudoku";

    public static String TAG_NEW_GAME = "newgame";
    public static String TAG_ONLINE_GAME = "onlinegame";
    public static String TAG_SCORE = "tagscore";

    /**
     * Static, so it outlives this activity instance. The new-game dialog buttons write it and the
     * Continue button reads it. It starts as WITHOUT_HINT each time the class loads, so Continue
     * pressed before any new game in the process passes WITHOUT_HINT.
     */
    private static int hint_continue = SudokuActivity.WITHOUT_HINT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE); // Must be before
        // .setContentView
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Full screen applies only to the splash; onPostExecute clears this flag for the menu.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The splash stays until MyTask.onPostExecute replaces it, so the menu buttons are not
        // wired before then.
        setContentView(R.layout.splash);

        // Show the splash screen, then switch to the main menu
        new MyTask().execute(null, null, null);

    }

    // Other listeners are anonymous, 'this' is switchboard for all main menu
    // buttons
    @Override
    public void onClick(View v) {
        // Ids not listed here fall to default and are ignored.
        switch (v.getId()) {

            case R.id.btnContinue:
                // Passes CONTINUE in place of a picker index 0..3, together with the last hint mode.
                startGame(SudokuActivity.CONTINUE, hint_continue);
                break;

            case R.id.btnNew:
                newGame(); // Brings up the dialog to choose difficulty then
                // starts new puzzle
                break;

            case R.id.btnScore:
                showRecords();
                break;

            case R.id.btnAbout:
                // AboutActivity is started with no extras.
                Intent i = new Intent(this, AboutActivity.class);
                startActivity(i);
                break;

            default:
                break;
        }
    }

    /**
     * Scans every network the connectivity service reports and returns true if one whose type name
     * is WIFI or MOBILE (case-insensitive) is connected. Other types are not counted, and an empty
     * array gives false.
     */
    private boolean haveNetworkConnection() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                if (ni.isConnected()) {
                    haveConnectedWifi = true;
                }
            }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (ni.isConnected()) {
                    haveConnectedMobile = true;
                }
            }
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    private void noConnectionDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.no_connection_title)
                .setMessage(R.string.no_connection_content).show();
    }

    /**
     * Only shows the dialog; the game itself starts from the dialog's button callbacks.
     */
    private void newGame() {
        CustomDialogFragmentNewGame dialog = new CustomDialogFragmentNewGame();
        dialog.show(getFragmentManager(), TAG_NEW_GAME);
    }

    /**
     * i is either a picker index 0..3 or CONTINUE; it and the hint mode go to SudokuActivity as
     * the "Difficulty" and "Hint" extras.
     */
    private void startGame(int i, int hint) {

        Intent intent = new Intent(this, SudokuActivity.class);

        intent.putExtra("Difficulty", i);
        intent.putExtra("Hint", hint);
        startActivity(intent);

    }

    private void openOnlineDialog() {
        CustomDialogFragmentOnlineGame dialog = new CustomDialogFragmentOnlineGame();
        dialog.show(getFragmentManager(), TAG_ONLINE_GAME);
    }

    /**
     * Passes only the difficulty; no hint extra is sent to OnlineActivity.
     */
    private void startOnlineGame(int i) {

        Intent intent = new Intent(this, OnlineActivity.class);

        intent.putExtra("Difficulty", i);
        startActivity(intent);

    }

    /**
     * The chosen picker index goes to ScoreActivity under the same "Difficulty" key used for
     * games.
     */
    private void startScore(int i) {

        Intent intent = new Intent(this, ScoreActivity.class);

        intent.putExtra("Difficulty", i);
        startActivity(intent);

    }

    private void showRecords() {
        CustomDialogFragmentScore dialog = new CustomDialogFragmentScore();
        dialog.show(getFragmentManager(), TAG_SCORE);

    }

    /**
     * The picker value is the index of the displayed label, so choosing "Hard" passes 2 as the
     * difficulty. "Start" sets WITHOUT_HINT and "Start with Hints" sets WITH_HINT before starting.
     */
    public static class CustomDialogFragmentNewGame extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final NumberPicker levelPicker = new NumberPicker(getActivity().getBaseContext());
            levelPicker.setMaxValue(3);
            levelPicker.setMinValue(0);
            levelPicker.setValue(0);
            levelPicker.setDisplayedValues(new String[]{"Easy", "Medium",
                    "Hard", "Extreme"});
            // Blocking descendant focus stops the picker's inner text field from taking focus, so
            // values are chosen by scrolling rather than typing.
            levelPicker
                    .setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            builder.setView(levelPicker);
            builder.setMessage("Choose Difficulty Level");
            builder.setPositiveButton("Start",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            int i = levelPicker.getValue();
                            // Stored before starting so a later Continue reuses this mode. The
                            // cast in the next call requires the hosting activity to be a
                            // MyActivity.
                            hint_continue = SudokuActivity.WITHOUT_HINT;
                            ((MyActivity) getActivity()).startGame(i, hint_continue);
                        }
                    });
            builder.setNegativeButton("Start with Hints",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            int i = levelPicker.getValue();
                            hint_continue = SudokuActivity.WITH_HINT;
                            ((MyActivity) getActivity()).startGame(i, hint_continue);
                        }
                    });

            return builder.create();
        }

    }

    /**
     * Same picker as the new-game dialog, but with a single button and no hint choice; the index
     * goes to startOnlineGame.
     */
    public static class CustomDialogFragmentOnlineGame extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final NumberPicker levelPicker = new NumberPicker(getActivity().getBaseContext());
            levelPicker.setMaxValue(3);
            levelPicker.setMinValue(0);
            levelPicker.setValue(0);
            levelPicker.setDisplayedValues(new String[]{"Easy", "Medium",
                    "Hard", "Extreme"});
            levelPicker
                    .setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            builder.setView(levelPicker);
            builder.setMessage("Choose Difficulty Level");
            builder.setPositiveButton("Start",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            int i = levelPicker.getValue();
                            ((MyActivity) getActivity()).startOnlineGame(i);
                        }
                    });

            return builder.create();
        }

    }

    /**
     * The "Start" button here opens the records screen for the chosen difficulty index rather than
     * starting a game.
     */
    public static class CustomDialogFragmentScore extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final NumberPicker levelPicker = new NumberPicker(getActivity().getBaseContext());
            levelPicker.setMaxValue(3);
            levelPicker.setMinValue(0);
            levelPicker.setValue(0);
            levelPicker.setDisplayedValues(new String[]{"Easy", "Medium",
                    "Hard", "Extreme"});
            levelPicker
                    .setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            builder.setView(levelPicker);
            builder.setMessage("Choose Difficulty Level");
            builder.setPositiveButton("Start",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            int i = levelPicker.getValue();
                            ((MyActivity) getActivity()).startScore(i);
                        }
                    });

            return builder.create();
        }

    }

    /**
     * Keeps the splash visible for a fixed delay without blocking the UI thread; onPostExecute
     * runs back on the UI thread.
     */
    private class MyTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // Sleeps 4000 ms on the worker thread. An interruption is swallowed, which
                // shortens the wait, but onPostExecute still shows the menu.
                Thread.sleep(4000);

            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Leaves full screen and forces non-full-screen so the menu shows the status bar.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            // Replacing the content view discards the splash views, so the buttons can only be
            // looked up after this call.
            setContentView(R.layout.main);

            View tnew = findViewById(R.id.btnNew);
            View tcontinue = findViewById(R.id.btnContinue);
            View btnScore = findViewById(R.id.btnScore);
            View about = findViewById(R.id.btnAbout);

            // All four buttons share the activity as their listener, and onClick tells them apart
            // by id.
            tcontinue.setOnClickListener(MyActivity.this);
            tnew.setOnClickListener(MyActivity.this);
            btnScore.setOnClickListener(MyActivity.this);
            about.setOnClickListener(MyActivity.this);

        }
    }



}
