/*
 * Callback receiving a list of cars together with an Android Context.
 */
package fr.belradex.apps.android.smartcar_lib.listener;

import android.content.Context;

import fr.belradex.apps.android.smartcar_lib.object.Car;

import java.util.List;

public interface OnSortCarsListener {
    void OnCarsResult(Context context, List<Car> list);
}
