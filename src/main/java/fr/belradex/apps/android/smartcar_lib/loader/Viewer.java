/*
 * Holds one GET reply from the API as four strings read from JSON, and passes it between Android
 * components as a Parcelable. The fifth string, arg, is never read from JSON; it is filled only by
 * setArg or from a Parcel. Connection builds a Viewer from a reply line and passes it as the event
 * response.
 */
package fr.belradex.apps.android.smartcar_lib.loader;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed API response: error, hostname, method and response fields.
 */
public class Viewer implements Parcelable{

	private static final String HTTP_ERROR_KEY = "error";
	private static final String HTTP_HOSTNAME_KEY = "hostname";
	private static final String HTTP_METHOD_KEY = "method";
	private static final String HTTP_RESPONSE_KEY = "response";

	private String error = null;
	private String hostname = null;
	private String method = null;
	private String response = null;
    private String arg = null;

	/**
	 * Field order must match writeToParcel.
	 */
	protected Viewer(Parcel in) {
		this.error = in.readString();
		this.hostname = in.readString();
		this.method = in.readString();
		this.response = in.readString();
        // arg is read last, in step with writeToParcel; if reading it throws, the error is printed
        // and arg stays null.
        try {
            this.arg = in.readString();
        }catch (Exception ex) {
            ex.printStackTrace();
        }
	}

	/**
	 * getString throws JSONException when error, hostname, method or response is absent.
	 * Connection then reports the reply as a failed request.
	 */
	public Viewer(String json) throws JSONException {

		// Strips leading characters until the text starts with "{", e.g. "xx{...}" becomes
		// "{...}". Text with no "{" is left as is, and the JSONObject constructor throws.
		while(json.indexOf("{") > 0) {
			json = json.substring(1, json.length());
			Log.i("TAGVIEWVER", "TEST :: "+json.indexOf("{"));
		}
		JSONObject content = new JSONObject(json);
		this.error = content.getString(HTTP_ERROR_KEY);
		this.hostname = content.getString(HTTP_HOSTNAME_KEY);
		this.method = content.getString(HTTP_METHOD_KEY);
		this.response = content.getString(HTTP_RESPONSE_KEY);
	}

	public String getError() {
		return error;
	}

    public String getArg() {
        return arg;
    }

    public void setArg(String arg) {
        this.arg = arg;
    }

	public String getHostname() {
		return hostname;
	}

	public String getMethod() {
		return method;
	}

	public String getResponse() {
		return response;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.error);
		dest.writeString(this.hostname);
		dest.writeString(this.method);
		dest.writeString(this.response);
        // Written last to match the read order in the Parcel constructor.
        dest.writeString(this.arg);
	}

	/**
	 * Lets Android rebuild a Viewer through the Parcel constructor and allocate typed arrays of
	 * it.
	 */
	public static final Parcelable.Creator<Viewer> CREATOR = new Parcelable.Creator<Viewer>() {
		@Override
		public Viewer createFromParcel(Parcel in) {
			return new Viewer(in);
		}

		@Override
		public Viewer[] newArray(int size) {
			return new Viewer[size];
		}
	};
}
