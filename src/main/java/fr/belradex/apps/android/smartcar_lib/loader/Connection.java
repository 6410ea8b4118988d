/*
 * Runs one API call and hands the outcome to registered OnConnectionListener instances. run picks
 * a path by Method. Eleven kinds first POST for an access token, then POST to a path built from
 * the method's wire name, sending the token and form fields. The four kinds GALLERY, CARS, GARAGE
 * and GARAGE_DISABLE instead send one GET with the key, method and optional parameter in the
 * query, and parse the reply into a Viewer. Each reply, and any exception, becomes a
 * ConnectionEvent that sendResponse routes by method name to a snapshot of the listeners. Events
 * are not stored, so listeners must be registered before run starts.
 */
package fr.belradex.apps.android.smartcar_lib.loader;

import android.content.Context;
import android.util.Log;

import fr.belradex.apps.android.smartcar_lib.R;
import fr.belradex.apps.android.smartcar_lib.SmartCar;
import fr.belradex.apps.android.smartcar_lib.listener.OnConnectionListener;
import fr.belradex.apps.android.smartcar_lib.listener.event.ConnectionEvent;
import fr.belradex.apps.android.smartcar_lib.utils.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Connection implements Runnable {

    /**
     * Setting keys sent as the ar value of the GET query. toString returns the wire name, so the
     * string concatenation in run emits it directly.
     */
    public enum Parameter {
        DISABLE("mobileapp_mode_disable"),
        TEL("tel"),
        NOMSITE("site_name"),
        RAISONSOCIALE("rs"),
        MOBILE("mobile"),
        FAX("fax"),
        SIRET("siret"),
        ADDRESS("adress"),
        EMAIL("email"),
        ZIPCODE("zipcode"),
        CITY("city"),
        HOURS("opening_hours");


        private String parameter = null;

        private Parameter(String parameter) {
            this.parameter = parameter;
        }

        private String getParameter() {
            return parameter;
        }

        private void setParameter(String parameter) {
            this.parameter = parameter;
        }

        @Override
        public String toString() {
            return getParameter();
        }

        /**
         * Case-insensitive reverse lookup from wire name to constant, e.g. "TEL" gives TEL. An
         * unknown name throws IllegalArgumentException.
         */
        public static Parameter getParameter(String parameter) {

            for (Parameter b : Parameter.values()) {
                if (b.getParameter().equalsIgnoreCase(parameter)) {
                    return b;
                }
            }
            throw new IllegalArgumentException(parameter
                    + " is not a part of Parameter enumeration");
        }
    }
    /**
     * Request kinds. The wire name is the segment after car/ on the POST path, or the m value on
     * the GET path, so NOTIFSEND posts to car/notifications/token/. GARAGE and GARAGE_DISABLE
     * share one wire name and differ only in which callback they reach.
     */
    public enum Method {
        FRONT_PAGE("frontpage"),
        APPLINK("sharedapplink"),
        NOTIFSEND("notifications/token"),
        NOTIF("notifications"),
        CONTACT("contact"),
        GETPATHPROD("path"),
        GALLERY("mobileapp_get_gallery"),
        CARS("garage_list_mobile"),
        GARAGE("variable_get"),
        GARAGE_DISABLE("variable_get"),
        EVENTREG("booking"),
        SERVICES("services"),
        COPYRIGHT("copyright"),
        CONTACTFORM("selectoptions"),
        INFORMATIONS("informations");
        private String method = null;

        private Method(String method) {
            this.method = method;
        }

        private String getMethod() {
            return method;
        }

        private void setMethod(String method) {
            this.method = method;
        }

        @Override
        public String toString() {
            return getMethod();
        }

        /**
         * Scans constants in declaration order and returns the first whose wire name matches,
         * ignoring case. So "variable_get" always resolves to GARAGE, never to GARAGE_DISABLE.
         */
        public static Method getMethod(String method) {

            for (Method b : Method.values()) {
                if (b.getMethod().equalsIgnoreCase(method)) {
                    return b;
                }
            }
            throw new IllegalArgumentException(method
                    + " is not a part of Method enumeration");
        }
    }

    private final Method method;
    /**
     * Null unless a constructor taking a Parameter is used. When set, it appears as ar in the GET
     * query and as the parameter of GET replies and of every failure event; POST success events
     * always carry null.
     */
    private Parameter parameter = null;
    /**
     * Extra fields for the POST body, keyed by field name. An itemlist entry is left out of the
     * body and parsed into the index passed to OnPathReceived.
     */
    private HashMap<String, String> form = null;
    /**
     * Callbacks in registration order, each present once.
     */
    private final List<OnConnectionListener> listeners;
    /**
     * Used only to read the User-Agent string resource for the POST requests.
     */
    private final Context c;

    /**
     * Default base for both POST requests; the system property smartcar.api.url replaces it when
     * set.
     */
    private static final String API_ADRESS = "https://api.carservice.example/";
    private static final String DEV_API_ADRESS = "https://devapi.carservice.example/";

    public Connection(Method method, Context c) {
        this.method = method;
        listeners = new ArrayList<OnConnectionListener>();
        this.c = c;
    }

    public Connection(Method method, Parameter parameter, Context c) {
        this.method = method;
        this.parameter = parameter;
        listeners = new ArrayList<OnConnectionListener>();
        this.c = c;
    }

    public Connection(Method method, Parameter parameter, Context c, HashMap<String, String> form) {
        this.method = method;
        this.parameter = parameter;
        listeners = new ArrayList<OnConnectionListener>();
        this.c = c;
        this.form = form;
    }

    /**
     * Adds rather than replaces, skipping a listener already present by equals, so several
     * listeners can each receive every event.
     */
    public void setOnConnectionListener(OnConnectionListener listener) {
        if (! listeners.contains(listener))
            listeners.add(listener);
    }

    private void sendResponse(final ConnectionEvent event) {
        sendResponse(event, false);
    }

    /**
     * Copies the listeners under this object's lock and calls them outside it, so the loop
     * iterates a fixed snapshot. With no listeners the event is dropped. A failed event goes to
     * OnRequestFailed on every listener, whatever its method.
     */
    private void sendResponse(final ConnectionEvent event, boolean isFailed) {

        final List<OnConnectionListener> _listeners ;

        synchronized (this) {
            if (listeners.size() == 0)
                return;

            _listeners = new ArrayList<OnConnectionListener>(listeners.size());
            _listeners.addAll(listeners);
        }
        Log.i("TAGCONNECTION", method.toString() + " ALors !!");
        for (OnConnectionListener listener:_listeners){
            if (! isFailed) {
                // Dispatch keys on the event's method name, or on this connection's method when
                // that name is its wire name (GARAGE and GARAGE_DISABLE share one); an unknown
                // name throws IllegalArgumentException out of this loop.
                Method method = this.method.toString().equalsIgnoreCase(event.getMethod_name()) ? this.method : Method.getMethod(event.getMethod_name());
                // Path replies are routed by the three-argument overload, which is the one with a
                // GETPATHPROD case.
                switch (method) {
                    case FRONT_PAGE:
                        listener.OnFrontPageReceived(event);
                        break;
                    case GALLERY:
                        listener.OnGalleryReceived(event);
                        break;
                    case CARS:
                        listener.OnCarsReceived(event);
                        break;
                    case GARAGE:
                        listener.OnGarageReceived(event);
                        break;
                    case GARAGE_DISABLE:
                        listener.OnDisableReceived(event);
                        break;
                    case APPLINK:
                        listener.OnAppLinkReceived(event);
                        break;
                    case NOTIF:
                        listener.OnNotifReceived(event);
                        break;
                    case NOTIFSEND:
                        listener.OnNotifSendReceived(event);
                        break;
                    case EVENTREG:
                        listener.OnContactReceived(event);
                        break;
                    case CONTACT:
                        listener.OnContactUsReceived(event);
                        break;
                    case SERVICES:
                        listener.OnServicesReceived(event);
                        break;
                    case COPYRIGHT:
                        listener.OnCopyrightReceived(event);
                        break;
                    case CONTACTFORM:
                        listener.OnContactFormReceived(event);
                        break;
                    case INFORMATIONS:
                        listener.OnInformationsReceived(event);
                        break;
                }
            }
            else{
                listener.OnRequestFailed(event);
            }
        }
    }


    /**
     * Used when the form holds an itemlist. Snapshot and failure handling are the same, but
     * dispatch uses only the event's method name, and GETPATHPROD goes to OnPathReceived with the
     * index. For example, form itemlist "3" reaches OnPathReceived(event, 3).
     */
    private void sendResponse(final ConnectionEvent event, boolean isFailed, int itemlist) {

        final List<OnConnectionListener> _listeners ;

        synchronized (this) {
            if (listeners.size() == 0)
                return;

            _listeners = new ArrayList<OnConnectionListener>(listeners.size());
            _listeners.addAll(listeners);
        }
        Log.i("TAGCONNECTION", method.toString() + " ALors !!");
        for (OnConnectionListener listener:_listeners){
            if (! isFailed) {
                // On the POST path the event's method name is this connection's own wire name, so
                // the lookup maps it back to the same constant.
                Method method = Method.getMethod(event.getMethod_name());
                switch (method) {
                    case FRONT_PAGE:
                        listener.OnFrontPageReceived(event);
                        break;
                    case GALLERY:
                        listener.OnGalleryReceived(event);
                        break;
                    case CARS:
                        listener.OnCarsReceived(event);
                        break;
                    case GARAGE:
                        listener.OnGarageReceived(event);
                        break;
                    case GARAGE_DISABLE:
                        listener.OnDisableReceived(event);
                        break;
                    case APPLINK:
                        listener.OnAppLinkReceived(event);
                        break;
                    case NOTIF:
                        listener.OnNotifReceived(event);
                        break;
                    case NOTIFSEND:
                        listener.OnNotifSendReceived(event);
                        break;
                    case EVENTREG:
                        listener.OnContactReceived(event);
                        break;
                    case CONTACT:
                        listener.OnContactUsReceived(event);
                        break;
                    case SERVICES:
                        listener.OnServicesReceived(event);
                        break;
                    case GETPATHPROD:
                        listener.OnPathReceived(event, itemlist);
                        break;
                }
            }
            else{
                listener.OnRequestFailed(event);
            }
        }
    }

    /**
     * Does all network I/O and listener callbacks synchronously on the invoking thread, after
     * lowering that thread to background priority.
     */
    @Override
    public void run() {

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        try {
            // These methods go through the token-authenticated POST API
            if(method == Method.GETPATHPROD || method == Method.FRONT_PAGE || method == Method.APPLINK
                    || method == Method.NOTIF || method == Method.NOTIFSEND || method == Method.EVENTREG
                    || method == Method.CONTACT || method == Method.COPYRIGHT || method == Method.CONTACTFORM
                    || method == Method.INFORMATIONS || method == Method.SERVICES) {

                // Step one fetches an access token with a client-credentials form POST. The body
                // is URL-encoded key=value pairs joined by &, and only the first reply line is
                // handed to JsonParser.getToken.
                URL url = new URL(System.getProperty("smartcar.api.url", API_ADRESS) + "oauth/token/");

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Connect and read timeouts of 30 seconds, in milliseconds.
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                connection.setRequestProperty("User-Agent", c.getString(R.string.user_agent_api));
                connection.setRequestProperty("Accept","*/*");


                OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                writer.write(URLEncoder.encode("key", "UTF-8") + "=" + URLEncoder.encode(SmartCar.API_KEY, "UTF-8") + "&");
                writer.write(URLEncoder.encode("client_id", "UTF-8") + "=" + URLEncoder.encode("YOUR_CLIENT_ID", "UTF-8") + "&");
                writer.write(URLEncoder.encode("client_secret", "UTF-8") + "=" + URLEncoder.encode("YOUR_CLIENT_SECRET", "UTF-8") + "&");
                writer.write(URLEncoder.encode("grant_type", "UTF-8") + "=" + URLEncoder.encode("client_credentials", "UTF-8"));

                writer.flush();
                // getInputStream sends the request and throws IOException for error statuses,
                // which the outer catch reports as a failure.
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                String content = in.readLine();
                in.close();

                String str_token = JsonParser.getToken(content);

                // Step two POSTs to car/<wire name>/ under the same base, e.g. SERVICES posts to
                // car/services/, sending the key and the token from step one.
                URL url_access = new URL(System.getProperty("smartcar.api.url", API_ADRESS) + "car/" + method.toString() + "/");

                HttpURLConnection conn = (HttpURLConnection) url_access.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setRequestProperty("User-Agent", this.c.getString(R.string.user_agent_api));
                conn.setRequestProperty("Accept","*/*");

                // Every pair, the last form field included, ends with &. For example, form {name=A
                // B} yields key=...&access_token=...&name=A+B&, since URLEncoder turns a space
                // into +. Form fields follow HashMap iteration order, which is unspecified.
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(URLEncoder.encode("key", "UTF-8") + "=" + URLEncoder.encode(SmartCar.API_KEY, "UTF-8") + "&");
                wr.write(URLEncoder.encode("access_token", "UTF-8") + "=" + URLEncoder.encode(str_token, "UTF-8") + "&");
                if (form != null) {
                    // "itemlist" is a local index, not sent to the server
                    for (Map.Entry<String, String> entry : form.entrySet()) {
                        // matches needs the whole key to be itemlist, so a key such as itemlist2
                        // is still sent.
                        if (!entry.getKey().matches("itemlist")) {
                            wr.write(URLEncoder.encode(entry.getKey(), "UTF-8") + "=" + URLEncoder.encode(entry.getValue(), "UTF-8") + "&");
                            Log.i("TAGCONTACT", entry.getKey() + " -- " + entry.getValue());
                        }
                    }
                }
                wr.flush();

                BufferedReader in_access = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                // Only the first body line is used. If that line is null, no listener is called at
                // all.
                String content_access = in_access.readLine();

                if (content_access != null) {
                    try {
                        // parseInt throws on a non-numeric itemlist; the catch below reports it
                        // as failed.
                        if (form != null && form.containsKey("itemlist"))
                            sendResponse(new ConnectionEvent(this, method.toString(), null, content_access), false, Integer.parseInt(form.get("itemlist")));
                        else
                            sendResponse(new ConnectionEvent(this, method.toString(), null, content_access), false);
                    } catch (Exception e) {
                        // A listener callback that throws also lands here, so listeners may get a
                        // failure event after success callbacks for the same reply.
                        e.printStackTrace();
                        sendResponse(new ConnectionEvent(this, method.toString(), parameter != null ? parameter.toString() : null, e), true);
                    }
                }
            }else {

                // GET path: the query holds the URL-encoded key, m set to the wire name, and ar
                // when a parameter is set. For example, CARS with no parameter gives
                // ?key=...&m=garage_list_mobile. The system property smartcar.get.url replaces the
                // default base.
                URL url = new URL(System.getProperty("smartcar.get.url", "https://api.cardealer.example/") + "?key=" + URLEncoder.encode(SmartCar.API_KEY, "UTF-8") + "&m=" + method.toString() + (parameter != null ? "&ar=" + parameter.toString() : ""));

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // Timeouts of 10 seconds, shorter than the 30 used on the POST path.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);

                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                // As on the POST path, only the first line is read, and a null line calls no
                // listener.
                String content = in.readLine();
                Log.i("TAGCONNEXION", method.toString() + " // " + content);
                if (content != null) {
                    try {
                        // The event's method name comes from the reply's own JSON method field,
                        // not from this connection's Method.
                        Viewer json_viewer = new Viewer(content);
                        sendResponse(new ConnectionEvent(this, json_viewer.getMethod(), parameter != null ? parameter.toString() : null, json_viewer));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Parse failures are logged and reported as failed.
                        Log.i("TAGERROR", method.toString() + " :: ERROR :: " + content);
                        sendResponse(new ConnectionEvent(this, method.toString(), parameter != null ? parameter.toString() : null, e), true);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception not handled above is reported as a failed event carrying that
            // exception, such as a malformed URL, a network error or an error status. If a
            // listener throws while handling it, the throw is only printed.
            try {
                sendResponse(new ConnectionEvent(this, method.toString(), parameter != null ? parameter.toString() : null, e), true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
