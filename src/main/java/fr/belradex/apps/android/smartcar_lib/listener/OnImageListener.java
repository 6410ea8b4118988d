/*
 * Receives an image download's bytes on success, or its exception on error.
 */
package fr.belradex.apps.android.smartcar_lib.listener;

import fr.belradex.apps.android.smartcar_lib.listener.event.ImageLoaderEvent;

public interface OnImageListener {

    void onPostResult(ImageLoaderEvent event);

    void onImageError(ImageLoaderEvent event);
}
