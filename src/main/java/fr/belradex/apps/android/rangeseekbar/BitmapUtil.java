package fr.belradex.apps.android.rangeseekbar;

import android.content.Context;
import android.os.Build;

/**
 * Resource helpers of the range bar library.
 */
public class BitmapUtil {

	/**
	 * Reads a colour resource, through the context's theme where the platform allows it.
	 * @param context the context whose resources hold the colour
	 * @param id the colour resource id
	 * @return the colour as an ARGB int
	 */
	@SuppressWarnings("deprecation")
	public static int getColor(Context context, int id) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return context.getResources().getColor(id, context.getTheme());
		}
		return context.getResources().getColor(id);
	}
}
