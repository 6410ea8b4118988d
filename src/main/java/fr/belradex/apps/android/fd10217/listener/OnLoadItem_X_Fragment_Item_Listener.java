/*
 * Callback reporting image-loading progress as current of total, then completion.
 */
package fr.belradex.apps.android.fd10217.listener;

public interface OnLoadItem_X_Fragment_Item_Listener {

    public void OnImageLoadedProgress(int current, int total);
    public void OnImageLoadedFinish();

}
