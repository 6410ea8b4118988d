/*
 * Progress callback reporting an item count against a limit.
 */
package fr.belradex.apps.android.smartcar_lib.listener;

public interface OnCountListener {
    void OnProgress(int nbItem, int itemLimit);
}
