/*
 * Wraps one string from a server response so it can be passed between Android components as a
 * Parcelable; the response field is the only state, and the parcel constructor reads it back the
 * way writeToParcel writes it.
 */
package fr.belradex.apps.android.smartcar_lib.object;

import android.os.Parcel;
import android.os.Parcelable;

public class FrontPage implements Parcelable {

    public static final Creator<FrontPage> CREATOR = new Creator<FrontPage>() {
        @Override
        public FrontPage createFromParcel(Parcel in) {
            return new FrontPage(in);
        }

        @Override
        public FrontPage[] newArray(int size) {
            return new FrontPage[size];
        }
    };
    private String response = null;

    /**
     * Must read fields in the same order writeToParcel writes them, so a new field has to be added
     * to both.
     */
    protected FrontPage(Parcel in) {
        response = in.readString();
    }

    public FrontPage(String response) {
        this.response = response;
    }

    public String getResponse() {
        return this.response;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.response);
    }

    @Override
    public String toString() {
        return "FrontPage{" +
                "response='" + response + '\'' +
                '}';
    }
}
