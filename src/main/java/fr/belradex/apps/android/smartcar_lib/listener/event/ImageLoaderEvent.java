/*
 * Result of one image download. Each constructor sets either the exception or the byte buffer, so
 * the other stays null. The url identifies which download produced it.
 */
package fr.belradex.apps.android.smartcar_lib.listener.event;

import java.util.EventObject;

public class ImageLoaderEvent extends EventObject {

    private final String url;
    private Exception exception = null;
    private byte[] buffer = null;

    public ImageLoaderEvent(Object source, String url, Exception exception) {
        super(source);
        this.url = url;
        this.exception = exception;
    }
	
 	public ImageLoaderEvent(Object source, String url, byte[] buffer) {
        super(source);
        this.url = url;
        this.buffer = buffer;
    }

    public Exception getException() {
        return exception;
    }
	
	public String getUrl() {
		return url;
	}
	
	public byte[] getResponse() {
		return buffer;
	}
}
