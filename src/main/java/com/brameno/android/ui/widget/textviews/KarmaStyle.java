package com.brameno.android.ui.widget.textviews;

/**
 * Weights and slants; KarmaTextView maps layout integers to them by ordinal, so the order of
 * constants matters.
 */
public enum KarmaStyle {
	REGULAR(0), BOLD(1), BOLD_ITALIC(2), ITALIC(3), FAT(4), FAT_ITALIC(5), LIGHT(6), LIGHT_ITALIC(7), MEDIUM(8), MEDIUM_ITALIC(9), MONO(10);
	
	private int value;
	private KarmaStyle(int value){this.value = value;}		
}
