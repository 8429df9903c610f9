/*
 * Stand-in for the Google Mobile Ads SDK's banner size (see AdView): only the size that
 * SudokuActivity names.
 */
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
