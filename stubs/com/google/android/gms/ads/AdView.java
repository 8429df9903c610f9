/*
 * Stand-in for the Google Mobile Ads SDK's banner view, which no registry here serves: an empty
 * View with the members that SudokuActivity calls. It shows no ad and makes no network call.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public void pause() {
	}
}
