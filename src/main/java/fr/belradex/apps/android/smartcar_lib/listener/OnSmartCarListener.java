/*
 * Callback taking a request method name and its response body.
 */
package fr.belradex.apps.android.smartcar_lib.listener;

public interface OnSmartCarListener {
    void onResponseReceived(String requestMethod, Object responseBody);
}
