/*
 * An ImageView for cropping a square avatar. configure() places a square frame centered in the
 * view and uses a Matrix to fit the drawable over it. It reruns whenever the drawable or the view
 * size changes, and does nothing until both are known. Touches feed a ScaleGestureDetector for
 * pinch zoom and single-finger tracking for panning, and both paths end in keepFrameCovered.
 * onDraw dims around the frame, and clip() renders the same matrix into a bitmap the size of the
 * frame.
 */
package com.brivivel.myhome.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 头像裁剪控件：视图中央是一个正方形裁剪框，框外变暗；图片可以拖动和双指缩放，并始终铺满裁剪框。
 * clip() 返回裁剪框内的图片。
 */
public class ClipSquareImageView extends ImageView {

	/** 裁剪框与视图边缘的距离（dp） */
	private static final int BORDER_MARGIN_DP = 20;

	/** 最大放大倍数（相对于刚好铺满裁剪框） */
	private static final float MAX_SCALE_FACTOR = 4f;

	/**
	 * Shared by configure, panning, zooming and clip. It is only changed through reset, postScale
	 * and postTranslate, so it holds scale and translation but never rotation.
	 */
	private final Matrix matrix = new Matrix();

	/**
	 * The crop square in view coordinates, meaningful only while configured is true.
	 */
	private final RectF frame = new RectF();

	private final Paint maskPaint = new Paint();

	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private ScaleGestureDetector scaleDetector;

	/**
	 * The scale at which the image exactly covers the frame; zoom stays between this value and
	 * four times it.
	 */
	private float minScale = 1f;

	private float lastX, lastY;

	/**
	 * -1 means no finger is tracked, and moves are ignored until the next ACTION_DOWN.
	 */
	private int activePointerId = -1;

	/**
	 * False until configure succeeds; touch handling, the overlay and clip all depend on it.
	 */
	private boolean configured = false;

	public ClipSquareImageView(Context context) {
		super(context);
		init(context);
	}

	public ClipSquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ClipSquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		// Alpha 153 of 255, about 60% black over the area outside the frame.
		maskPaint.setColor(Color.argb(153, 0, 0, 0));
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
		// 2 dp converted to pixels.
		borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Reset first because configure returns early when already configured, and a new image
		// needs a new fit.
		configured = false;
		configure();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		configured = false;
		configure();
	}

	/** 计算裁剪框，并使图片居中铺满裁剪框 */
	private void configure() {
		Drawable d = getDrawable();
		int w = getWidth();
		int h = getHeight();
		if (configured || d == null || w <= 0 || h <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		float margin = BORDER_MARGIN_DP * getResources().getDisplayMetrics().density;
		// E.g. a 1080×1920 view at density 3 gives a 60 px margin and a 960 px side, with the
		// frame's corner at (60, 480).
		float side = Math.min(w, h) - 2 * margin;
		// Falls back to the full short side when the view is no wider than two margins.
		if (side <= 0) {
			side = Math.min(w, h);
		}
		float left = (w - side) / 2f;
		float top = (h - side) / 2f;
		frame.set(left, top, left + side, top + side);

		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// The larger ratio makes the image's shorter side match the frame: a 2000×1000 image in a
		// 960 px frame gets max(0.48, 0.96) = 0.96 and becomes 1920×960.
		minScale = Math.max(side / dw, side / dh);
		matrix.reset();
		matrix.postScale(minScale, minScale);
		// Centers the scaled image on the frame, so any overflow is split evenly on both sides.
		matrix.postTranslate(frame.centerX() - dw * minScale / 2f, frame.centerY() - dh * minScale / 2f);
		setImageMatrix(matrix);
		configured = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!configured) {
			// Before configuration the view handles touches like a plain ImageView.
			return super.onTouchEvent(event);
		}
		// The detector sees every event first, so pinch scaling runs through scaleBy before the
		// pan handling below.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			activePointerId = event.getPointerId(0);
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 抬起的是正在拖动的手指时，改用另一根手指
			int upIndex = event.getActionIndex();
			if (event.getPointerId(upIndex) == activePointerId) {
				// The remaining finger is at index 1 or 0. lastX and lastY jump to it so the next
				// move does not shift the image by the distance between the fingers.
				int newIndex = upIndex == 0 ? 1 : 0;
				activePointerId = event.getPointerId(newIndex);
				lastX = event.getX(newIndex);
				lastY = event.getY(newIndex);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int index = event.findPointerIndex(activePointerId);
			if (index < 0) {
				break;
			}
			float x = event.getX(index);
			float y = event.getY(index);
			// Panning pauses during a pinch, but lastX and lastY still follow the finger so the
			// image does not jump when the pinch ends.
			if (!scaleDetector.isInProgress()) {
				matrix.postTranslate(x - lastX, y - lastY);
				keepFrameCovered();
				setImageMatrix(matrix);
			}
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			activePointerId = -1;
			break;
		}
		// Always consumes the event so the rest of the gesture keeps arriving after ACTION_DOWN.
		return true;
	}

	private void scaleBy(float factor, float focusX, float focusY) {
		float current = getCurrentScale();
		float target = current * factor;
		float max = minScale * MAX_SCALE_FACTOR;
		// The factor is cut so the result lands exactly on a bound: at scale 3.6 with minScale 1,
		// a factor of 1.5 becomes 4 / 3.6 ≈ 1.11.
		if (target < minScale) {
			factor = minScale / current;
		} else if (target > max) {
			factor = max / current;
		}
		matrix.postScale(factor, factor, focusX, focusY);
		keepFrameCovered();
		setImageMatrix(matrix);
	}

	private float getCurrentScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// MSCALE_X equals the scale only because the matrix never holds rotation or skew.
		return values[Matrix.MSCALE_X];
	}

	/** 移动图片，使裁剪框内不出现空白 */
	private void keepFrameCovered() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		// Maps the image's intrinsic bounds through the matrix to find where it lies in the view.
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		float dx = 0, dy = 0;
		// The scale never drops below minScale, so the image is at least as large as the frame. At
		// most one edge per axis can fall inside it, and a single shift closes the gap.
		if (rect.left > frame.left) {
			dx = frame.left - rect.left;
		} else if (rect.right < frame.right) {
			dx = frame.right - rect.right;
		}
		if (rect.top > frame.top) {
			dy = frame.top - rect.top;
		} else if (rect.bottom < frame.bottom) {
			dy = frame.bottom - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!configured) {
			return;
		}
		// Four bands that do not overlap: the top and bottom bands span the full width, the side
		// bands only the frame's height, so nothing is dimmed twice and the frame stays clear.
		int w = getWidth();
		int h = getHeight();
		// 裁剪框外变暗
		canvas.drawRect(0, 0, w, frame.top, maskPaint);
		canvas.drawRect(0, frame.bottom, w, h, maskPaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
		canvas.drawRect(frame.right, frame.top, w, frame.bottom, maskPaint);
		canvas.drawRect(frame, borderPaint);
	}

	/**
	 * 返回裁剪框内的图片。控件尚未布局时返回原图。
	 */
	public Bitmap clip() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		// Called here in case clip runs before any size or image change triggered it; it does
		// nothing when already configured.
		configure();
		if (!configured) {
			if (d instanceof BitmapDrawable) {
				return ((BitmapDrawable) d).getBitmap();
			}
			return null;
		}
		int side = Math.round(frame.width());
		// The output matches the frame's size in view pixels, so its resolution depends on the
		// view size, not on the source image.
		Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Shifting by the frame's corner and then applying the image matrix reproduces exactly
		// what shows inside the frame.
		canvas.translate(-frame.left, -frame.top);
		canvas.concat(matrix);
		d.draw(canvas);
		return bitmap;
	}
}
