/*
 * Callback contract for Connection: each successful reply goes to the method matching its request
 * kind, and every failure, including exceptions, goes to OnRequestFailed. Path replies also carry
 * an index. All callbacks run synchronously on the thread that runs the Connection.
 */
package fr.belradex.apps.android.smartcar_lib.listener;

import fr.belradex.apps.android.smartcar_lib.listener.event.ConnectionEvent;

public interface OnConnectionListener {

    public void OnFrontPageReceived(ConnectionEvent event);

    public void OnGalleryReceived(ConnectionEvent event);

    public void OnCarsReceived(ConnectionEvent event);

    public void OnGarageReceived(ConnectionEvent event);

    public void OnDisableReceived(ConnectionEvent event);

    public void OnAppLinkReceived(ConnectionEvent event);

    public void OnNotifReceived(ConnectionEvent event);

    public void OnNotifSendReceived(ConnectionEvent event);

    public void OnContactReceived(ConnectionEvent event);

    public void OnContactUsReceived(ConnectionEvent event);

    public void OnServicesReceived(ConnectionEvent event);

    public void OnCopyrightReceived(ConnectionEvent event);

    public void OnContactFormReceived(ConnectionEvent event);

    public void OnInformationsReceived(ConnectionEvent event);

    public void OnRequestFailed(ConnectionEvent event);

    /**
     * itemlist is the integer parsed from the request form's itemlist entry.
     */
    public void OnPathReceived(ConnectionEvent event, int itemlist);
}
