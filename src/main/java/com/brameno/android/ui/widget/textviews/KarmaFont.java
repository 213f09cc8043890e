package com.brameno.android.ui.widget.textviews;

/**
 * Font families; KarmaTextView maps layout integers to them by ordinal.
 */
public enum KarmaFont {
	APERCU(0), LEXIA(1);
	
	private int value;
	private KarmaFont(int value){this.value = value;}	
}
