/*
 * Event carrying one API reply: the method name used for dispatch, an optional parameter wire
 * name, and a response. As built by Connection, the response is the reply line, a Viewer, or the
 * exception for failures.
 */
package fr.belradex.apps.android.smartcar_lib.listener.event;

import java.util.EventObject;

public class ConnectionEvent extends EventObject {

    private final String method_name;
    private String parameter = null;
    private final Object response;

    public ConnectionEvent(Object source, String method_name, String parameter, Object response) {
        super(source);
        this.method_name = method_name;
        this.parameter = parameter;
        this.response = response;
    }

    public String getMethod_name() {
        return method_name;
    }

    public String getParameter() {
        return parameter;
    }

    public Object getResponse() {
        return response;
    }

}
