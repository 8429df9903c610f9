package com.renvator.sudoku;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
