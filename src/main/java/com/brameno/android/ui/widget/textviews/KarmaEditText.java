/*
 * Text input that loads its typeface from bundled asset files, chosen either by layout attributes
 * or by a later setCustomFont call. init reads the font and style from the KarmaTextView attribute
 * set as strings and passes them to setCustomFont. When no font is given, it sets the regular
 * apercu face instead. Each load builds a new Typeface from the asset.
 */
package com.brameno.android.ui.widget.textviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.brameno.android.R;

/**
 * Custom EditText allows for a custom font to be selected for the widget
 *
 */
public class KarmaEditText extends EditText {

	public KarmaEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public KarmaEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public KarmaEditText(Context context) {
		super(context);
		init(null);
	}
		
	/**
	 * With "lexia" the style is ignored. Otherwise a null or unknown style falls back to regular.
	 */
	public void setCustomFont(String font, String style) {
		Typeface tf = null;
		// font must be non-null here because equals is called on it; init only calls this method
		// when the font attribute is present.
		if(font.equals("lexia")) {
			tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Lexia_Ad.ttf");
		} else {
			// A null style becomes "regular" and so lands in default; unknown strings such as
			// "fat" also get apercu_regular.
			switch(style != null ? style : "regular") {
			case "bold":
				tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/apercu_bold.otf");
				break;
			case "bold_italic":
				tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/apercu_bold_italic.otf");
				break;
			case "light":
				tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/apercu_light.otf");
				break;
			case "light_italic":
				tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/apercu_light_italic.otf");
				break;
			case "medium":
				tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/apercu_medium.otf");
				break;
			case "medium_italic":
				tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/apercu_medium_italic.otf");
				break;
			case "mono":
				tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/apercu_mono.otf");
				break;
			case "italic":
				tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/apercu_regular_italic.otf");
				break;
			default:
				tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/apercu_regular.otf");
				break;
			} 
		}
		
		setTypeface(tf);
	}

	private void init(AttributeSet attrs) {
		// Reads the same styleable as KarmaTextView, but as strings rather than as the integers
		// that class expects.
		TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.KarmaTextView, 0, 0); 
		Typeface tf;

		try {
			// index 0: font, index 1: style
			String font = a.getString(0);
			String style = a.getString(1);
			if(font!=null) {
				setCustomFont(font, style);
			} else {		
				tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/apercu_regular.otf");
				setTypeface(tf);
			}
		} finally {
			// Recycling in finally returns the TypedArray even if loading a font throws.
			a.recycle();
		}
	}
}
