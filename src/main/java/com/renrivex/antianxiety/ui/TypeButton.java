package com.renrivex.antianxiety.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import unnamed.FontCache;

/**
 * Button that takes its typefaces from FontCache in every constructor.
 */
public class TypeButton extends Button {

	public TypeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTypefaces(context);
	}

	public TypeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypefaces(context);
	}

	public TypeButton(Context context) {
		super(context);
		applyTypefaces(context);
	}

	/**
	 * Each setTypeface call replaces the previous one.
	 */
	private void applyTypefaces(Context context) {
		setTypeface(FontCache.getRegularTypeface(context));
		setTypeface(FontCache.getBoldTypeface(context));
		setTypeface(FontCache.getItalicTypeface(context));
	}
}
