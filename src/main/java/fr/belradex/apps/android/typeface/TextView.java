package fr.belradex.apps.android.typeface;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;

/**
 * This class permit to use a custom typeface.
 */
public class TextView extends android.widget.TextView {
	public TextView(Context context) {
		super(context);
		initFont(context, null);
	}
	public TextView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initFont(context, attributeSet);
	}
	public TextView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		initFont(context, attributeSet);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public TextView(Context context, AttributeSet attributeSet, int defStyle, int defStyleRes) {
		super(context, attributeSet, defStyle, defStyleRes);
		initFont(context, attributeSet);
	}
	
	/**
	 * Load font
	 * @param context application context
	 * @param attributeSet view attributes, may be null
	 */
	private void initFont(Context context, AttributeSet attributeSet) {
		// Nothing to load in edit mode
		if (isInEditMode()) {
			// Skipped in the layout editor, where assets cannot be loaded.
			return;
		}
		
		if (attributeSet == null) {
			Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/bebas-neue.ttf");
			// Typeface.NORMAL applies no synthetic bold or italic on top of the asset font.
			setTypeface(tf, Typeface.NORMAL);
		} else {
			// Typed array from obtainStyledAttributes must be recycled after use; it is released
			// only after the typeface is set.
			TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.TextView, 0, 0);
			String family = "fonts/bebas-neue.ttf";
			// Values 1 to 24 pick an asset; 0, a missing attribute, or any unlisted value keeps
			// the default Bebas Neue file, the same font used when no attributes are given.
			switch (a.getInt(R.styleable.TextView_font, 0)) {
				case 1:
					family = "fonts/glyphicons-halflings-regular.ttf";
					break;
				case 2:
					family = "fonts/Philosopher-Bold.ttf";
					break;
				case 3:
					family = "fonts/Philosopher-BoldItalic.ttf";
					break;
				case 4:
					family = "fonts/Philosopher-Italic.ttf";
					break;
				case 5:
					family = "fonts/Philosopher-Regular.ttf";
					break;
				case 6:
					family = "fonts/alterebro-pixel-font.ttf";
					break;
				case 7:
					family = "fonts/PixelSplitter-Bold.ttf";
					break;
				case 8:
					family = "fonts/Roboto-Black.ttf";
					break;
				case 9:
					family = "fonts/Roboto-BlackItalic.ttf";
					break;
				case 10:
					family = "fonts/Roboto-Bold.ttf";
					break;
				case 11:
					family = "fonts/Roboto-BoldItalic.ttf";
					break;
				case 12:
					family = "fonts/Roboto-Italic.ttf";
					break;
				case 13:
					family = "fonts/Roboto-Light.ttf";
					break;
				case 14:
					family = "fonts/Roboto-LightItalic.ttf";
					break;
				case 15:
					family = "fonts/Roboto-Medium.ttf";
					break;
				case 16:
					family = "fonts/Roboto-MediumItalic.ttf";
					break;
				case 17:
					family = "fonts/Roboto-Regular.ttf";
					break;
				case 18:
					family = "fonts/Roboto-Thin.ttf";
					break;
				case 19:
					family = "fonts/Roboto-ThinItalic.ttf";
					break;
				case 20:
					family = "fonts/BebasNeue Bold.ttf";
					break;
				case 21:
					family = "fonts/BebasNeue Book.ttf";
					break;
				case 22:
					family = "fonts/BebasNeue Light.ttf";
					break;
				case 23:
					family = "fonts/BebasNeue Regular.ttf";
					break;
				case 24:
					family = "fonts/BebasNeue Thin.ttf";
					break;
				
			}
			// createFromAsset reads the file on every construction, so each view inflated from a
			// layout loads its font again.
			Typeface tf = Typeface.createFromAsset(context.getAssets(), family);
			setTypeface(tf, Typeface.NORMAL);
			a.recycle();
		}
	}
	
	/**
	 * Transform HTML text in TextView text.
	 * <p>
	 * You must use setText(String text) method rather other setXxx(String text) method with this TextView because these methods don't allow to transform HTML text in TextView text.
	 * </p>
	 */
	public synchronized void setText(String text) {
		// Nothing to set in edit mode
		if (isInEditMode()) {
			return;
		}
		
		// Html.fromHtml turns tags into spans; SPANNABLE keeps those spans editable for later
		// styling.
		super.setText(Html.fromHtml(text), BufferType.SPANNABLE);
	}
	
	
	/**
	 * Load a custom font from the application assets.
	 * @param typeface - asset path of the font. With extension.
	 */
	public void setTypeface(String typeface) {
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), typeface);
		super.setTypeface(tf, Typeface.NORMAL);
	}
}
