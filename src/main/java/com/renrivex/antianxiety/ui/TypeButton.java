/*
 * A Button whose typeface is replaced right after construction by one of FontCache's faces, chosen
 * from the style the inflated attributes gave it.
 */
package com.renrivex.antianxiety.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import unnamed.FontCache;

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
	 * The face follows the style the button was given: regular unless bold or italic.
	 */
	private void applyTypefaces(Context context) {
		// The super constructor has already applied any XML text style. A BOLD_ITALIC style
		// matches neither branch and gets the regular face.
		int style = getTypeface() == null ? Typeface.NORMAL : getTypeface().getStyle();
		if (style == Typeface.BOLD)
			setTypeface(FontCache.getBoldTypeface(context));
		else if (style == Typeface.ITALIC)
			setTypeface(FontCache.getItalicTypeface(context));
		else
			setTypeface(FontCache.getRegularTypeface(context));
	}
}
