/*
 * A TextView that always uses FontCache's regular typeface, whatever style it was declared with.
 */
package com.renrivex.antianxiety.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.FontCache;

public class TypeTextView extends TextView {

	public TypeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTypeface(context);
	}

	public TypeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface(context);
	}

	public TypeTextView(Context context) {
		super(context);
		applyTypeface(context);
	}

	private void applyTypeface(Context context) {
		// Passing NORMAL makes TextView clear any fake bold or skew, so an XML bold or italic
		// style has no effect.
		setTypeface(FontCache.getRegularTypeface(context), Typeface.NORMAL);
	}
}
