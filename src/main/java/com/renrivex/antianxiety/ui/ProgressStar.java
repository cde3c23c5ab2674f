/*
 * A custom view that draws a star in one of three LoadState looks. It shows a full bitmap when
 * loaded and an empty one when not loaded. While loading, it draws a progress arc between the
 * loading and empty bitmaps. Callers drive it through setState and setLoadingProgress, each of
 * which redraws the view. The bitmaps are decoded on creation, released on detach and decoded
 * again on reattach, and the view sizes itself to the full bitmap. State and percent survive
 * recreation through a Bundle.
 */
package com.renrivex.antianxiety.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.renrivex.antianxiety.R;

import unnamed.LoadState;

public class ProgressStar extends View {

	/**
	 * Kept within 0..100 by setLoadingProgress.
	 */
	private int loadingPercent;
	private LoadState mState;
	private RectF progressRect;
	private Paint progressPaint;
	private Bitmap fullStarBitmap;
	private Bitmap emptyStarBitmap;
	private Bitmap loadingStarBitmap;

	public ProgressStar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mState = LoadState.NOT_LOADED;
		loadingPercent = 0;
		initResources(context);
	}

	public ProgressStar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mState = LoadState.NOT_LOADED;
		loadingPercent = 0;
		initResources(context);
	}

	public ProgressStar(Context context) {
		super(context);
		mState = LoadState.NOT_LOADED;
		loadingPercent = 0;
		initResources(context);
	}

	private void initResources(Context context) {
		fullStarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star_100);
		emptyStarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star_0);
		loadingStarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star_loading_0);

		float size = loadingStarBitmap.getWidth();
		// The stroke width is a twelfth of the bitmap width, and the rect is inset by half of it
		// because a stroke is centred on its path. For a 120-pixel bitmap the offset is 10, the
		// rect spans 5..115, and the 10-wide stroke reaches 0..120.
		float offset = size / 12;
		progressRect = new RectF(offset / 2, offset / 2, size - offset / 2, size - offset / 2);
		// Opaque ARGB colours packed by shifting, with alpha 255 in the top byte followed by red,
		// green and blue.
		int color1 = (255 << 24) | (160 << 16) | (196 << 8) | 16;
		int color2 = (255 << 24) | (191 << 16) | (210 << 8) | 60;
		RadialGradient shader = new RadialGradient(size / 2, size / 2, size / 2, color1, color2, Shader.TileMode.CLAMP);
		progressPaint = new Paint();
		progressPaint.setStrokeWidth(offset);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setShader(shader);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	private void drawFullStar(Canvas canvas) {
		canvas.drawBitmap(fullStarBitmap, 0, 0, null);
	}

	private void drawEmptyStar(Canvas canvas) {
		canvas.drawBitmap(emptyStarBitmap, 0, 0, null);
	}

	private void drawLoadingStar(Canvas canvas) {
		canvas.drawBitmap(loadingStarBitmap, 0, 0, null);
		// The empty star is drawn last so that it lies over the arc.
		drawProgressArc(canvas);
		canvas.drawBitmap(emptyStarBitmap, 0, 0, null);
	}

	private void drawProgressArc(Canvas canvas) {
		// Each percent is 3.6 degrees, so 50 gives 180. The sweep starts at -90, the top, and runs
		// clockwise.
		int angle = (int) (loadingPercent * 3.6f);
		canvas.drawArc(progressRect, -90f, angle, false, progressPaint);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A view attached again takes back the bitmaps released when it was detached.
		if (fullStarBitmap == null)
			initResources(getContext());
	}

	@Override
	protected void onDetachedFromWindow() {
		// The bitmaps are null after this, until the view is attached again.
		fullStarBitmap.recycle();
		fullStarBitmap = null;
		emptyStarBitmap.recycle();
		emptyStarBitmap = null;
		loadingStarBitmap.recycle();
		loadingStarBitmap = null;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		switch (mState) {
		case LOADED:
			drawFullStar(canvas);
			break;
		case LOADING:
			drawLoadingStar(canvas);
			break;
		case NOT_LOADED:
			drawEmptyStar(canvas);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored and the size always comes from the full star bitmap, which
		// must be loaded.
		setMeasuredDimension(fullStarBitmap.getWidth(), fullStarBitmap.getHeight());
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Expects the Bundle built by onSaveInstanceState, with the same three keys.
		super.onRestoreInstanceState(((Bundle) state).getParcelable("superState"));
		loadingPercent = ((Bundle) state).getInt("mLoadedPercent");
		mState = (LoadState) ((Bundle) state).getSerializable("mState");
		setState(mState);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle state = new Bundle();
		state.putParcelable("superState", super.onSaveInstanceState());
		state.putInt("mLoadedPercent", loadingPercent);
		state.putSerializable("mState", mState);
		return state;
	}

	public void setLoadingProgress(int percent) {
		if (percent <= 0) {
			loadingPercent = 0;
		} else if (percent >= 100) {
			loadingPercent = 100;
		} else {
			loadingPercent = percent;
		}
		invalidate();
	}

	public void setState(LoadState mState) {
		this.mState = mState;
		invalidate();
	}

}
