/*
 * Frame layout that draws its content scaled about its centre by a factor between SMALL_SCALE and
 * BIG_SCALE. The factor starts from the XML scale attribute, or 1.0, and setScale recomputes it
 * from an offset. It then notifies each registered OnFrameLayoutListener with the new value and
 * asks the owning Activity to redraw on the UI thread, where onDraw applies the factor to the
 * canvas.
 */
package fr.belradex.apps.android.framelayout;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import fr.belradex.apps.android.R;
import fr.belradex.apps.android.framelayout.listener.OnFrameLayoutListener;

import java.util.ArrayList;
import java.util.List;

public class FrameLayout extends android.widget.FrameLayout {

	public static final float SMALL_SCALE = 50.0F / 100.0F;
	public static final float BIG_SCALE = 100.0F / 100.0F;
	/**
	 * DIFF_SCALE is 0.5, the span the factor travels as the offset in setScale goes from 0 to 1.
	 */
	public static final float DIFF_SCALE = BIG_SCALE - SMALL_SCALE ;

	/**
	 * Stays 1.0 when the view is built without attributes or the scale attribute is absent.
	 */
	private float scale = 1.0f;

	private List<OnFrameLayoutListener> listeners = new ArrayList<OnFrameLayoutListener>();

    public FrameLayout(Context context) {
        super(context);

        initScale(context, null);
    }

    public FrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initScale(context, attrs);
    }

    public FrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initScale(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initScale(context, attrs);
    }


    private void initScale(Context context, AttributeSet attrs){
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FrameLayout, 0, 0);

            // Values must be read before recycle, which returns the TypedArray to the framework's
            // pool.
            scale = a.getFloat(R.styleable.FrameLayout_scale, BIG_SCALE);

            a.recycle();
        }
    }



	public void setOnFrameLayoutListener(OnFrameLayoutListener listener){
		if(listeners != null){
			// A listener already in the list is not added twice.
			if(!listeners.contains(listener)){
				listeners.add(listener);
			}
		}
	}

    /**
     * Send event to all listeners
     */
    private void sendScaleEvent(View view, float scale, float offset) {
        List<OnFrameLayoutListener> _listeners;

        // Make a thread safe copy of our listeners
        synchronized (this) {
            // With no listener there is nothing to copy or send.
            if(listeners.size() == 0) {
                return;
            }
            _listeners = new ArrayList<OnFrameLayoutListener>(listeners.size());
            _listeners.addAll(listeners);
        }

        // And send the event
        for(OnFrameLayoutListener listener : _listeners) {
            listener.onScaleChanged(view, scale, offset);
        }
    }

	/**
	 * The scale argument only picks the direction. Example with offset 0.4: passing SMALL_SCALE
	 * gives 0.5 + 0.5 × 0.4 = 0.7, while any other value gives 1.0 − 0.5 × 0.4 = 0.8.
	 */
	public void setScale(float scale, float offset){
		if(scale == SMALL_SCALE){
			this.scale = SMALL_SCALE + (DIFF_SCALE * offset);
		} else {
			this.scale = BIG_SCALE - (DIFF_SCALE * offset);
		}

        sendScaleEvent(this, this.scale, offset);

        Context c = getContext();
        if (c != null) {
            // The context is cast to Activity so invalidate can be posted with runOnUiThread,
            // which lets setScale be called from a non-UI thread.
            Activity a = (Activity) c;
            a.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    invalidate();
                }


                });
        }
	}

	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int w = getWidth();
        final int h = getHeight();

        // The pivot is computed with integer division, so a width of 101 pivots at x = 50.
        canvas.scale(scale, scale, w/2, h/2);

        super.onDraw(canvas);
    }


}
