/*
 * Text view whose typeface comes from bundled asset fonts chosen by a family and a style. init
 * reads both as integers from layout attributes, defaulting to 0, and converts them to KarmaFont
 * and KarmaStyle by ordinal. It then sets the face built by getCustomFont, and setCustomFont does
 * the same at runtime. Subclasses override init and reuse getCustomFont for extra faces.
 */
package com.brameno.android.ui.widget.textviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brameno.android.R;

/**
 * Custom TextView allows for a custom font to be selected for the widget
 *
 */
public class KarmaTextView extends TextView {

	public KarmaTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public KarmaTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public KarmaTextView(Context context) {
		super(context);
		init(null);
	}
		
	/**
	 * Builds a fresh Typeface from the asset on each call; nothing is cached.
	 */
	protected Typeface getCustomFont(KarmaFont font, KarmaStyle style) {
		Typeface tf = null;
		if(font == KarmaFont.LEXIA) {
			// Lexia has files for BOLD, FAT, FAT_ITALIC and ITALIC only; every other style, for
			// example LIGHT, falls back to Lexia_Rg.
			switch(style) {
			case BOLD:
				tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Lexia_Bd.ttf");
				break;
			case FAT_ITALIC:
				tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Lexia_Typo_Adlt.ttf");
				break;
			case FAT:
				tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Lexia_Ad.ttf");
				break;
			case ITALIC:
				tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Lexia_Std_Italic.ttf");
				break;
			case REGULAR:
			default:
				tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Lexia_Rg.ttf");
				break;
			}
		} else {
			switch(style) {
			case BOLD:
				tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/apercu_bold.otf");
				break;
			case ITALIC:
				tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/apercu_regular_italic.otf");
				break;
			case REGULAR:
				tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/apercu_regular.otf");
				break;
			case BOLD_ITALIC:
				tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/apercu_bold_italic.otf");
				break;
			case LIGHT:
				tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/apercu_light.otf");
				break;
			case LIGHT_ITALIC:
				tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/apercu_light_italic.otf");
				break;
			case MEDIUM:
				tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/apercu_medium.otf");
				break;
			case MEDIUM_ITALIC:
				tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/apercu_medium_italic.otf");
				break;
			case MONO:
				tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/apercu_mono.otf");
				break;
			// For apercu, only FAT and FAT_ITALIC reach this branch, and they get the light face.
			default:
				tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/apercu_light.otf");
				break;
			} 
		}
		
		return tf;
	}

	protected void init(AttributeSet attrs) {
		TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.KarmaTextView, 0, 0); 

		try {
			// index 0: font, index 1: style
			int font = a.getInt(0, 0);
			int style = a.getInt(1, 0);
			// values() is indexed directly, so font must be 0–1 and style 0–10; with no attributes
			// both are 0, which gives apercu regular.
			setTypeface(getCustomFont(KarmaFont.values()[font], KarmaStyle.values()[style]));
		} finally {
			a.recycle();
		}
	}

    public void setCustomFont(KarmaFont family, KarmaStyle style) {
        // Same lookup as init, for choosing the font from code after construction.
        setTypeface(getCustomFont(family, style));
    }
}
