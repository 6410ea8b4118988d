/*
 * Receives a view's new scale and the offset that produced it.
 */
package fr.belradex.apps.android.framelayout.listener;

import android.view.View;

public interface OnFrameLayoutListener {
	public void onScaleChanged(View view, float scale, float offset);
}
