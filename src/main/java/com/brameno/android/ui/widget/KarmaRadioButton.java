/*
 * Gives a RadioButton one of two bundled asset font families, picked from XML attributes at
 * construction or later through setCustomFont. Each constructor passes its attributes to init,
 * which turns the font and style indices into enum constants. getCustomFont then maps the pair to
 * an asset file and builds a Typeface that setTypeface applies.
 */
package com.brameno.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.brameno.android.R;
import com.brameno.android.ui.widget.textviews.KarmaFont;
import com.brameno.android.ui.widget.textviews.KarmaStyle;

public class KarmaRadioButton extends RadioButton {

	public KarmaRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	public KarmaRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public KarmaRadioButton(Context context) {
		super(context);
		init(null);
	}

	/**
	 * Loads a new Typeface from assets on every call, with no caching. The LEXIA branch maps only
	 * BOLD, ITALIC, FAT and FAT_ITALIC, so any other style falls to its regular file. The other
	 * branch maps eight styles; FAT and FAT_ITALIC, for example, fall to its regular file. A
	 * missing asset file makes createFromAsset throw.
	 */
	protected Typeface getCustomFont(KarmaFont font, KarmaStyle style) {
		Typeface tf;
		if (font == KarmaFont.LEXIA) {
			switch (style) {
				case BOLD:
					tf = Typeface.createFromAsset(getContext().getAssets(),"fonts/Lexia_Bd.ttf");
					break;
				case ITALIC:
					tf = Typeface.createFromAsset(getContext().getAssets(),"fonts/Lexia_Std_Italic.ttf");
					break;
				case FAT:
					tf = Typeface.createFromAsset(getContext().getAssets(),"fonts/Lexia_Ad.ttf");
					break;
				case FAT_ITALIC:
					tf = Typeface.createFromAsset(getContext().getAssets(),"fonts/Lexia_Typo_Adlt.ttf");
					break;
				default:
					tf = Typeface.createFromAsset(getContext().getAssets(),"fonts/Lexia_Rg.ttf");
					break;
			}
		} else {
			switch (style) {
				case BOLD:
					tf = Typeface.createFromAsset(getContext().getAssets(),"fonts/apercu_bold.otf");
					break;
				case BOLD_ITALIC:
					tf = Typeface.createFromAsset(getContext().getAssets(),"fonts/apercu_bold_italic.otf");
					break;
				case ITALIC:
					tf = Typeface.createFromAsset(getContext().getAssets(),"fonts/apercu_regular_italic.otf");
					break;
				case MEDIUM_ITALIC:
					tf = Typeface.createFromAsset(getContext().getAssets(),"fonts/apercu_medium_italic.otf");
					break;
				case LIGHT:
					tf = Typeface.createFromAsset(getContext().getAssets(),"fonts/apercu_light.otf");
					break;
				case LIGHT_ITALIC:
					tf = Typeface.createFromAsset(getContext().getAssets(),"fonts/apercu_light_italic.otf");
					break;
				case MEDIUM:
					tf = Typeface.createFromAsset(getContext().getAssets(),"fonts/apercu_medium.otf");
					break;
				case MONO:
					tf = Typeface.createFromAsset(getContext().getAssets(),"fonts/apercu_mono.otf");
					break;
				default:
					tf = Typeface.createFromAsset(getContext().getAssets(),"fonts/apercu_regular.otf");
					break;
			}
		}
		return tf;
	}

	/**
	 * Reads the KarmaTextView styleable rather than one of its own, so this widget accepts the
	 * same font and style attributes as that text view. When both are absent, the index is 0, so
	 * the first constant of each enum is used.
	 */
	protected void init(AttributeSet attrs){
		// Styleable indices: 0 font, 1 style
		TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.KarmaTextView,0,0);
		try {
			int font = typedArray.getInt(0, 0);
			int style = typedArray.getInt(1, 0);
			// An index outside an enum's range throws here, before recycle runs in finally.
			setTypeface(getCustomFont(KarmaFont.values()[font], KarmaStyle.values()[style]));
		} finally {
			typedArray.recycle();
		}
	}

	/**
	 * Triggers an asset load on each call; see getCustomFont.
	 */
	public void setCustomFont(KarmaFont font, KarmaStyle style) {
		setTypeface(getCustomFont(font,style));
	}
}
