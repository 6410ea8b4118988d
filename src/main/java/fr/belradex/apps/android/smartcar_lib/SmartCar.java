/*
 * Client that starts server requests on background threads and relays the results to registered
 * listeners. Each public get or send method builds a Connection for a Method, with an optional
 * Parameter or form, and runs it on its own minimum-priority thread with this object as the
 * OnConnectionListener. Results come back through the On…Received callbacks. These parse the
 * response with JsonParser and pass the value, tagged with the method name, to sendResponse, which
 * hands it to every OnSmartCarListener. Parse failures mostly travel the same route through
 * OnRequestFailed. Garage data builds up across many separate responses and is only sent once
 * complete.
 */
package fr.belradex.apps.android.smartcar_lib;

import android.content.Context;
import android.util.Log;

import fr.belradex.apps.android.smartcar_lib.listener.OnConnectionListener;
import fr.belradex.apps.android.smartcar_lib.listener.OnCountListener;
import fr.belradex.apps.android.smartcar_lib.listener.OnSmartCarListener;
import fr.belradex.apps.android.smartcar_lib.listener.event.ConnectionEvent;
import fr.belradex.apps.android.smartcar_lib.loader.Connection;
import fr.belradex.apps.android.smartcar_lib.loader.Connection.Method;
import fr.belradex.apps.android.smartcar_lib.loader.Connection.Parameter;
import fr.belradex.apps.android.smartcar_lib.loader.Viewer;
import fr.belradex.apps.android.smartcar_lib.object.Car;
import fr.belradex.apps.android.smartcar_lib.object.FrontPage;
import fr.belradex.apps.android.smartcar_lib.object.Gallery;
import fr.belradex.apps.android.smartcar_lib.object.Garage;
import fr.belradex.apps.android.smartcar_lib.object.Notif;
import fr.belradex.apps.android.smartcar_lib.utils.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class SmartCar implements OnConnectionListener {

    /**
     * Static, so all instances share one key, and each construction replaces it.
     */
    public static String API_KEY = null;
    /**
     * Guarded by the monitor of this object in setOnSmartCarListener and sendResponse.
     */
    private final List<OnSmartCarListener> listeners;
    /**
     * Created lazily in OnGarageReceived and then filled one field per garage response.
     */
    private Garage garage = null;

    public SmartCar(String api_key) {
        API_KEY = api_key;
        listeners = new ArrayList<>();
    }

    /**
     * Set main listener
     */
    public synchronized void setOnSmartCarListener(OnSmartCarListener listener) {
        // Duplicates are ignored, so a listener registered twice still gets each response once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Send response to all listeners
     *
     * @param response to send
     */
    private void sendResponse(String method, Object response) {
        // Callbacks run on a copy taken under the lock, so a listener can register another one
        // from inside its callback without changing the list being iterated.
        List<OnSmartCarListener> _listeners;

        // Make a thread safe copy of our listeners
        synchronized (this) {
            // With no listener the response is simply dropped.
            if (listeners.size() == 0) {
                return;
            }
            _listeners = new ArrayList<>(listeners.size());
            _listeners.addAll(listeners);
        }

        // And a send response
        for (OnSmartCarListener listener : _listeners) {
            listener.onResponseReceived(method, response);
        }
    }

    /**
     * Runs at Thread.MIN_PRIORITY; callbacks run on this worker thread, not the UI thread.
     */
    private void asyncGetRequest(Method method, OnConnectionListener listener, Context c) {
        // Each call creates a fresh Connection and thread, with no pooling and no limit on how
        // many run at once.
        Connection connection = new Connection(method, c);
        connection.setOnConnectionListener(listener);
        Thread t = new Thread(connection);
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    /**
     * Starts a request with a parameter on a low priority thread
     */
    private void asyncGetRequest(Method method, Parameter parameter, OnConnectionListener listener, Context c) {
        // Same as the overload above, but the Parameter selects which part of the method's data is
        // requested.
        Connection connection = new Connection(method, parameter, c);
        connection.setOnConnectionListener(listener);
        Thread t = new Thread(connection);
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    private void asyncGetRequest(Method method, Parameter parameter, OnConnectionListener listener, Context c, HashMap<String, String> form) {
        // This overload also carries a form of key/value pairs for the send methods.
        Connection connection = new Connection(method, parameter, c, form);
        connection.setOnConnectionListener(listener);
        Thread t = new Thread(connection);
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    /**
     * Get the garage disable state
     */

    public void getDisable(Context c) {
        Log.i("TAG_SMARTCAR", "getdisable");
        asyncGetRequest(Method.GARAGE_DISABLE, Parameter.DISABLE, this, c);
    }

    /**
     * Get home page content
     */
    public void getFrontPage(Context c) {
        asyncGetRequest(Method.FRONT_PAGE, this, c);
    }

    /**
     * Get galleries list
     */
    public void getGallery(Context c) {
        asyncGetRequest(Method.GALLERY, this, c);
    }

    /**
     * Get cars list
     */
    public void getCars(Context c) {
        asyncGetRequest(Method.CARS, this, c);
    }

    /**
     * Get garage information
     */
    public void getGarage(Context c) {
        // Eleven requests start in parallel, one per garage field, and their answers can arrive in
        // any order on different threads. This is why OnGarageReceived is synchronized and only
        // sends the garage once isFull reports it complete.
        asyncGetRequest(Method.GARAGE, Parameter.RAISONSOCIALE, this, c);
        asyncGetRequest(Method.GARAGE, Parameter.MOBILE, this, c);
        asyncGetRequest(Method.GARAGE, Parameter.FAX, this, c);
        asyncGetRequest(Method.GARAGE, Parameter.SIRET, this, c);
        asyncGetRequest(Method.GARAGE, Parameter.NOMSITE, this, c);
        asyncGetRequest(Method.GARAGE, Parameter.TEL, this, c);
        asyncGetRequest(Method.GARAGE, Parameter.ADDRESS, this, c);
        asyncGetRequest(Method.GARAGE, Parameter.EMAIL, this, c);
        asyncGetRequest(Method.GARAGE, Parameter.ZIPCODE, this, c);
        asyncGetRequest(Method.GARAGE, Parameter.CITY, this, c);
        asyncGetRequest(Method.GARAGE, Parameter.HOURS, this, c);
    }

    /**
     * Return front page object
     *
     * @param event connection event when front page data are received
     */
    @Override
    public void OnFrontPageReceived(ConnectionEvent event) {
        // On JSONException the error is printed and passed on through OnRequestFailed.
        try {
            // Here the response is read through toString, whereas the gallery, cars, garage and
            // disable callbacks cast it to Viewer.
            FrontPage frontPage = JsonParser.getFrontPage(event.getResponse().toString());
            // A front page that parses without content is reported as a failure with its own
            // Exception.
            if (frontPage.getResponse() != null) {
                sendResponse(event.getMethod_name(), frontPage);
            } else {
                OnRequestFailed(new ConnectionEvent(this, event.getMethod_name(), null,
                        new Exception("Front page is undefined")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            OnRequestFailed(new ConnectionEvent(this, event.getMethod_name(), null, e));
        }
    }

    /**
     * Return galleries object
     *
     * @param event connection event when galleries are received
     */
    @Override
    public void OnGalleryReceived(ConnectionEvent event) {
        // The text is taken from the Viewer first. Any exception thrown while parsing, not only
        // JSONException, then goes to OnRequestFailed.
        Viewer viewer = (Viewer) event.getResponse();
        String response = viewer.getResponse();

        try {
            List<Gallery> galleries = JsonParser.getGalleries(response);
            sendResponse(event.getMethod_name(), galleries);
        } catch (Exception ex) {
            OnRequestFailed(new ConnectionEvent(this, event.getMethod_name(), null, ex));
        }
    }

    /**
     * Return cars object
     *
     * @param event connection event when cars are received
     */
    @Override
    public void OnCarsReceived(ConnectionEvent event) {
        Viewer viewer = (Viewer) event.getResponse();
        final String response = viewer.getResponse();

        try {
            // While parsing, progress percentages are sent under the same method name as the final
            // list, so listeners tell them apart by the response type (Integer or List).
            List<Car> cars = JsonParser.getCars(response, new OnCountListener() {
                @Override
                public void OnProgress(int total, int count) {
                    // Multiplying before dividing keeps precision. Example: count 3 of total 8
                    // gives 300 / 8 = 37, whereas 3 / 8 × 100 in integers would give 0.
                    int p = count * 100 / total;
                    sendResponse(event.getMethod_name(), p);
                }
            });
            sendResponse(event.getMethod_name(), cars);
        } catch (Exception ex) {
            OnRequestFailed(new ConnectionEvent(this, event.getMethod_name(), null, ex));
        }
    }

    @Override
    public synchronized void OnGarageReceived(ConnectionEvent event) {
        // Creation happens inside the synchronized method, so concurrent first responses share one
        // Garage.
        if (garage == null) {
            garage = new Garage();
        }
        Viewer viewer = (Viewer) event.getResponse();
        String response = viewer.getResponse();

        // A bare "true" or "false" is sent at once as a Boolean. The same text is then still
        // passed to refreshGarage below.
        if (response.equals("false") || response.equals("true")) {
            Log.i("onGarageReceived", response);
            Boolean disable = Boolean.parseBoolean(response);
            sendResponse(event.getMethod_name(), disable);
        }

        // Stores the response in the garage field chosen by the event's Parameter.
        JsonParser.refreshGarage(garage, event.getParameter(), response);

        // A partly filled garage is never sent. Listeners receive it only when every field needed
        // by isFull is present.
        if (garage.isFull()) {
            sendResponse(event.getMethod_name(), garage);
        }
    }

    @Override
    public void OnRequestFailed(ConnectionEvent event) {
        // Failures reach listeners through the same channel as successes, carrying whatever the
        // event holds as its response, so listeners must tell a failure apart by that value.
        sendResponse(event.getMethod_name(), event.getResponse());
    }

    @Override
    public void OnDisableReceived(ConnectionEvent event) {
        Viewer viewer = (Viewer) event.getResponse();
        String response = viewer.getResponse();
        Log.i("TAG_BOULET", "azetry");
        try {
            // On JSONException this callback only prints the trace, and nothing reaches the
            // listeners.
            Boolean disable = JsonParser.getDisable(response);
            Log.i("SMARCARLIB", String.valueOf(disable));
            sendResponse(event.getMethod_name(), disable);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void OnAppLinkReceived(ConnectionEvent event) {
        try {
            String link = JsonParser.getLink(event.getResponse().toString());
            sendResponse(event.getMethod_name(), link);
        } catch (JSONException e) {
            e.printStackTrace();
            OnRequestFailed(new ConnectionEvent(this, event.getMethod_name(), null, e));
        }
    }

    @Override
    public void OnNotifSendReceived(ConnectionEvent event) {
        // The server's reply is forwarded as raw text without parsing.
        sendResponse(event.getMethod_name(), event.getResponse().toString());
    }

    @Override
    public void OnNotifReceived(ConnectionEvent event) {
        try {
            // Parses the reply into Notif objects and sends the list.
            List<Notif> notifs = JsonParser.getNotif(event.getResponse().toString());
            sendResponse(event.getMethod_name(), notifs);
        } catch (JSONException e) {
            e.printStackTrace();
            OnRequestFailed(new ConnectionEvent(this, event.getMethod_name(), null, e));
        }
    }

    @Override
    public void OnContactReceived(ConnectionEvent event) {
        // The raw reply text is forwarded unchanged.
        sendResponse(event.getMethod_name(), event.getResponse().toString());
    }

    @Override
    public void OnContactUsReceived(ConnectionEvent event) {
        // The raw reply text is forwarded unchanged.
        sendResponse(event.getMethod_name(), event.getResponse().toString());

    }

    @Override
    public void OnServicesReceived(ConnectionEvent event) {
        // The raw reply is logged before parsing.
        Log.i("SMARTCARSERVICES", event.getResponse().toString());
        try {
            List<String> services = JsonParser.getServices(event.getResponse().toString());
            sendResponse(event.getMethod_name(), services);
        } catch (JSONException e) {
            e.printStackTrace();
            OnRequestFailed(new ConnectionEvent(this, event.getMethod_name(), null, e));
        }
    }

    @Override
    public void OnPathReceived(ConnectionEvent event, int itemlist) {
        try {
            // itemlist is handed to JsonParser.getPath together with the reply text.
            String path = JsonParser.getPath(event.getResponse().toString(), itemlist);
            sendResponse(event.getMethod_name(), path);
        } catch (JSONException e) {
            e.printStackTrace();
            OnRequestFailed(new ConnectionEvent(this, event.getMethod_name(), null, e));
        }
    }

    @Override
    public void OnCopyrightReceived(ConnectionEvent event) {
        try {
            String mention = JsonParser.getMention(event.getResponse().toString());
            sendResponse(event.getMethod_name(), mention);
        } catch (JSONException e) {
            e.printStackTrace();
            OnRequestFailed(new ConnectionEvent(this, event.getMethod_name(), null, e));
        }
    }

    @Override
    public void OnContactFormReceived(ConnectionEvent event) {
        try {
            HashMap<String, List<String>> contact_form = JsonParser.getContactForm(event.getResponse().toString());
            sendResponse(event.getMethod_name(), contact_form);
        } catch (JSONException e) {
            e.printStackTrace();
            // This callback does not go through OnRequestFailed. On a parse error it sends the
            // string "error" under the method name.
            sendResponse(event.getMethod_name(), "error");
        }

    }

    @Override
    public void OnInformationsReceived(ConnectionEvent event) {
        try {
            Garage info = JsonParser.getInfo(event.getResponse().toString());
            sendResponse(event.getMethod_name(), info);
        } catch (JSONException e) {
            // On a parse error a fixed error string is sent as the response instead of going
            // through OnRequestFailed.
            sendResponse(event.getMethod_name(), "ERRRRRREEEEEUUUURRRRR");
            e.printStackTrace();
        }
    }


    /**
     * Get application link
     */
    public void getAppLink(Context c) {
        asyncGetRequest(Method.APPLINK, this, c);
    }

    /**
     * Send notification
     */
    public void sendNotif(Context c, HashMap<String, String> form) {
        // Uses the form overload with a null Parameter, so only the method and the form describe
        // the request.
        asyncGetRequest(Method.NOTIFSEND, null, this, c, form);
    }

    /**
     * Get all notification
     */
    public void getNotif(Context c) {
        asyncGetRequest(Method.NOTIF, this, c);
    }

    /**
     * Send Event Form
     */
    public void sendReg(Context c, HashMap<String, String> form) {
        // Sends the event registration form through the form overload with a null Parameter.
        asyncGetRequest(Method.EVENTREG, null, this, c, form);
    }

    /**
     * send Contact Form
     */
    public void sendContact(Context c, HashMap<String, String> form) {
        // Sends the contact form through the form overload with a null Parameter.
        asyncGetRequest(Method.CONTACT, null, this, c, form);
    }

    /**
     * Get Services list
     */
    public void getServices(Context c) {
        // Goes through the Parameter overload with a null Parameter rather than the plain
        // overload.
        asyncGetRequest(Method.SERVICES, null, this, c);
    }


    public void getPath(Context c, HashMap<String, String> form) {
        // The form supplies the request values for GETPATHPROD. The answer arrives through
        // OnPathReceived with its item index.
        asyncGetRequest(Method.GETPATHPROD, null, this, c, form);
    }

    /**
     * Get Copyright List
     */
    public void getCopyright(Context c) {
        asyncGetRequest(Method.COPYRIGHT, this, c);
    }

    /**
     * Get CONTACT FORM
     */
    public void getContactForm(Context c) {
        asyncGetRequest(Method.CONTACTFORM, this, c);
    }

    public void getInformations(Context c) {
        asyncGetRequest(Method.INFORMATIONS, this, c);
    }


}
