/*
 * Holds one notification as eight strings set through setters, with no parsing or conversion. Only
 * date_add and message have getters, so the other six values can be stored but cannot be read back
 * through this class.
 */
package fr.belradex.apps.android.smartcar_lib.object;

/**
 * One notification of the NOTIF list, every value as the API sends it; date_add reads
 * "yyyy-MM-dd HH:mm:ss".
 */
public class Notif {

    private String id;
    private String active;
    /**
     * Kept as the raw text; any date handling happens wherever getDate_add is read.
     */
    private String date_add;
    private String date_send;
    private String message;
    private String recurrence;
    private String sender;
    private String type;

    public void setId(String id) {
        this.id = id;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getDate_add() {
        return date_add;
    }

    public void setDate_add(String date_add) {
        this.date_add = date_add;
    }

    public void setDate_send(String date_send) {
        this.date_send = date_send;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRecurrence(String recurrence) {
        this.recurrence = recurrence;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setType(String type) {
        this.type = type;
    }
}
