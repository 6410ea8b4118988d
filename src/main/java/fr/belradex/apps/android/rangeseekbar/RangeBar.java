package fr.belradex.apps.android.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar selecting a span inside a range of numbers with two thumbs: the left one moves the
 * selected minimum and the right one the selected maximum.
 * @param <T> the number type of the values (Integer, Long, Float or Double)
 */
public class RangeBar<T> extends View {

	/**
	 * Told about the selected values: while a thumb moves and once the finger lifts.
	 * @param <T> the number type of the bar
	 */
	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeBar<T> bar, T minValue, T maxValue);

		void onRangeSeekBarValuesInstantChanged(RangeBar<T> bar, T minValue, T maxValue);
	}

	private enum Thumb { MIN, MAX }

	private static final int TRACK_COLOR = 0xFFCCCCCC;
	private static final int SPAN_COLOR = 0xFFC62828;
	private static final int THUMB_COLOR = 0xFFFFFFFF;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float thumbRadius;
	private final float lineHeight;

	private T absoluteMin = null;
	private T absoluteMax = null;
	// Selected values as fractions of the range, 0 at the minimum and 1 at the maximum.
	private double normalizedMin = 0d;
	private double normalizedMax = 1d;
	private Thumb pressedThumb = null;
	private OnRangeSeekBarChangeListener<T> listener = null;

	public RangeBar(Context context) {
		this(context, null);
	}

	public RangeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		thumbRadius = 12 * density;
		lineHeight = 4 * density;
		setFocusable(true);
	}

	/**
	 * Sets the range and selects all of it.
	 * @param min the lowest value
	 * @param max the highest value
	 */
	public void setRangeValues(T min, T max) {
		absoluteMin = min;
		absoluteMax = max;
		normalizedMin = 0d;
		normalizedMax = 1d;
		invalidate();
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = resolveSize((int) (200 * density), widthMeasureSpec);
		int height = resolveSize((int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
		float minX = normalizedToScreen(normalizedMin);
		float maxX = normalizedToScreen(normalizedMax);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(lineHeight);
		paint.setColor(TRACK_COLOR);
		canvas.drawLine(trackLeft(), centerY, trackRight(), centerY, paint);
		paint.setColor(SPAN_COLOR);
		canvas.drawLine(minX, centerY, maxX, centerY, paint);

		drawThumb(canvas, minX, centerY, pressedThumb == Thumb.MIN);
		drawThumb(canvas, maxX, centerY, pressedThumb == Thumb.MAX);
	}

	/**
	 * A thumb is a white disc ringed with the span colour, filled with it while pressed.
	 */
	private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(pressed ? SPAN_COLOR : THUMB_COLOR);
		canvas.drawCircle(x, y, thumbRadius - lineHeight / 2, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(lineHeight / 2);
		paint.setColor(SPAN_COLOR);
		canvas.drawCircle(x, y, thumbRadius - lineHeight / 2, paint);
	}

	/**
	 * A touch takes the nearer thumb and drags it; the values go to the instant callback while it
	 * moves and to the other callback when the finger lifts.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || absoluteMin == null) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				pressedThumb = nearerThumb(event.getX());
				setPressed(true);
				// Keeps scrolling parents (drawer, sliding panel) from taking the drag.
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				trackTouch(event.getX());
				return true;
			case MotionEvent.ACTION_MOVE:
				if (pressedThumb != null) {
					trackTouch(event.getX());
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pressedThumb != null) {
					if (event.getActionMasked() == MotionEvent.ACTION_UP) {
						trackTouch(event.getX());
					}
					pressedThumb = null;
					setPressed(false);
					invalidate();
					if (listener != null) {
						listener.onRangeSeekBarValuesChanged(this, selectedValue(normalizedMin), selectedValue(normalizedMax));
					}
				}
				return true;
			default:
				return true;
		}
	}

	/**
	 * The thumb nearer to x; when both are as near (they overlap), the one that can still move
	 * towards x.
	 */
	private Thumb nearerThumb(float x) {
		float toMin = Math.abs(x - normalizedToScreen(normalizedMin));
		float toMax = Math.abs(x - normalizedToScreen(normalizedMax));
		if (toMin != toMax) {
			return toMin < toMax ? Thumb.MIN : Thumb.MAX;
		}
		return x < normalizedToScreen(normalizedMin) || normalizedMax >= 1d ? Thumb.MIN : Thumb.MAX;
	}

	/**
	 * Moves the pressed thumb under x, never past the other thumb.
	 */
	private void trackTouch(float x) {
		double value = screenToNormalized(x);
		double oldMin = normalizedMin;
		double oldMax = normalizedMax;
		if (pressedThumb == Thumb.MIN) {
			normalizedMin = Math.min(value, normalizedMax);
		} else {
			normalizedMax = Math.max(value, normalizedMin);
		}
		if (oldMin != normalizedMin || oldMax != normalizedMax) {
			invalidate();
			if (listener != null) {
				listener.onRangeSeekBarValuesInstantChanged(this, selectedValue(normalizedMin), selectedValue(normalizedMax));
			}
		}
	}

	private float trackLeft() {
		return getPaddingLeft() + thumbRadius;
	}

	private float trackRight() {
		return getWidth() - getPaddingRight() - thumbRadius;
	}

	private float normalizedToScreen(double normalized) {
		return (float) (trackLeft() + normalized * (trackRight() - trackLeft()));
	}

	private double screenToNormalized(float x) {
		float width = trackRight() - trackLeft();
		if (width <= 0) {
			return 0d;
		}
		return Math.min(1d, Math.max(0d, (x - trackLeft()) / width));
	}

	/**
	 * The value at a fraction of the range, in the number type of the range's minimum.
	 */
	@SuppressWarnings("unchecked")
	private T selectedValue(double normalized) {
		double min = ((Number) absoluteMin).doubleValue();
		double max = ((Number) absoluteMax).doubleValue();
		double value = min + normalized * (max - min);
		Object result;
		if (absoluteMin instanceof Integer) {
			result = (int) Math.round(value);
		} else if (absoluteMin instanceof Long) {
			result = Math.round(value);
		} else if (absoluteMin instanceof Float) {
			result = (float) value;
		} else {
			result = value;
		}
		return (T) result;
	}
}
