/*
 * Downloads one image URL in the background as a byte array and notifies registered
 * OnImageListener instances. doInBackground fetches through loadImage on the worker thread and
 * reports exceptions there through onImageError. onPostExecute then runs on the main thread and
 * always sends onPostResult, whose bytes are null after a failure. Listeners should be added
 * before execute, since events are not stored.
 */
package fr.belradex.apps.android.smartcar_lib.loader;

import android.os.AsyncTask;

import fr.belradex.apps.android.smartcar_lib.listener.OnImageListener;
import fr.belradex.apps.android.smartcar_lib.listener.event.ImageLoaderEvent;
import fr.belradex.apps.android.smartcar_lib.utils.BitmapUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ImageLoader extends AsyncTask<Object, Void, byte[]> {

    private final String url;
    /**
     * Each listener appears once; sendImage and sendError iterate a copy taken under this object's
     * lock.
     */
    private List<OnImageListener> listeners = new ArrayList<OnImageListener>();

    public ImageLoader(String url) {
        this.url = url;
    }

    @Override
    protected byte[] doInBackground(Object... params) {
        byte[] buffer = null;
        try {
            buffer = loadImage(url);
        } catch (Exception e) {
            // onImageError is called here on the background thread, not the main thread.
            sendError(new ImageLoaderEvent(this, url, e));
        }
        return buffer;
    }

    @Override
    protected void onPostExecute(byte[] result) {
        super.onPostExecute(result);
        // Runs even after a failure, with a null result, so onPostResult handlers must accept a
        // null buffer.
        sendImage(new ImageLoaderEvent(this, url, result));
    }

    public void setOnImageListener(OnImageListener listener) {
        if (listeners != null && ! listeners.contains(listener))
            listeners.add(listener);
    }

    private void sendImage(ImageLoaderEvent event) {

        final List<OnImageListener> _listeners ;

        synchronized (this) {
            if (listeners.size() == 0)
                return;

            _listeners = new ArrayList<OnImageListener>(listeners.size());
            _listeners.addAll(listeners);
        }
        for (OnImageListener listener:_listeners){
            listener.onPostResult(event);
        }
    }

    private void sendError(ImageLoaderEvent event) {

        final List<OnImageListener> _listeners ;

        synchronized (this) {
            if (listeners.size() == 0)
                return;

            _listeners = new ArrayList<OnImageListener>(listeners.size());
            _listeners.addAll(listeners);
        }
        for (OnImageListener listener:_listeners){
            listener.onImageError(event);
        }
    }
	
	private byte[] loadImage(String url) throws Exception {
		HttpURLConnection urlConnection = null;
        byte[] buffer = null;
		try {
			URL uri = new URL(url);
			urlConnection = (HttpURLConnection) uri.openConnection();
			// Connect and read timeouts of 5 seconds.
			urlConnection.setConnectTimeout(5000);
			urlConnection.setReadTimeout(5000);

			// Only HTTP 200 is accepted. Any other status throws a bare Exception, which is
			// printed, rethrown, and turned into onImageError by doInBackground. The connection is
			// disconnected in every case.
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = urlConnection.getInputStream();
				// A null stream leaves the buffer null without reporting any error.
				if (inputStream != null)
					buffer = BitmapUtil.readImage(inputStream);
			} else {
				throw new Exception();
			}
		}catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}

        return buffer;
	}

}
