/*
 * Holds a dealer garage's identity, contact details, opening hours and coordinates as plain
 * strings, and lets a Garage travel between Android components as a Parcelable. Setters fill the
 * fields one by one, and isFull tells a caller when the eleven non-coordinate fields all hold a
 * value. The parcel constructor and writeToParcel must handle the thirteen fields in the same
 * order, because a parcel carries no field names, only a sequence of strings.
 */
package fr.belradex.apps.android.smartcar_lib.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The dealer's garage informations. The GARAGE requests fill eleven fields one answer at a time
 * (JsonParser.refreshGarage); the INFORMATIONS request fills them all at once, coordinates included
 * (JsonParser.getInfo).
 */
public class Garage implements Parcelable {

    /**
     * Android looks up this static CREATOR to rebuild Garage objects from a parcel;
     * createFromParcel hands the work to the protected parcel constructor, and newArray only
     * allocates an array whose slots are null.
     */
    public static final Creator<Garage> CREATOR = new Creator<Garage>() {
        @Override
        public Garage createFromParcel(Parcel in) {
            return new Garage(in);
        }

        @Override
        public Garage[] newArray(int size) {
            return new Garage[size];
        }
    };

    private String raison;
    private String mobile;
    private String fax;
    private String siret;
    private String nomsite;
    private String phone;
    private String address;
    private String email;
    private String zipcode;
    private String city;
    private String hours;
    /**
     * Latitude and longitude are kept as text and are not checked by isFull, so a Garage can count
     * as full while both are still null.
     */
    private String latitude;
    private String longitude;

    /**
     * Leaves every field null, so isFull stays false until the setters have filled all eleven
     * non-coordinate fields.
     */
    public Garage() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Garage(Parcel in) {
        raison = in.readString();
        mobile = in.readString();
        fax = in.readString();
        siret = in.readString();
        nomsite = in.readString();
        phone = in.readString();
        address = in.readString();
        email = in.readString();
        zipcode = in.readString();
        city = in.readString();
        hours = in.readString();
        latitude = in.readString();
        // A null written with writeString comes back as null from readString, so fields that were
        // never set stay unset after a round trip.
        longitude = in.readString();
    }

    /**
     * @return true once each of the eleven fields the GARAGE parameters fill is set (an empty
     * value counts as set); the coordinates are not part of them
     */
    public boolean isFull() {
        // The chain stops at the first null. For example, if every field is set except hours, the
        // result is false; if hours is set to "", the result is true.
        return raison != null && mobile != null && fax != null && siret != null && nomsite != null
                && phone != null && address != null && email != null && zipcode != null
                && city != null && hours != null;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any new field needs a write here and a read at the same position in the parcel
        // constructor. A read in the wrong place shifts every later value into the wrong field.
        dest.writeString(raison);
        dest.writeString(mobile);
        dest.writeString(fax);
        dest.writeString(siret);
        dest.writeString(nomsite);
        dest.writeString(phone);
        dest.writeString(address);
        dest.writeString(email);
        dest.writeString(zipcode);
        dest.writeString(city);
        dest.writeString(hours);
        dest.writeString(latitude);
        dest.writeString(longitude);
    }

    public String getRaison() {
        return raison;
    }

    public void setRaison(String raison) {
        this.raison = raison;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Fax and siret can be set, but this class offers no getter for either of them.
     */
    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setSiret(String siret) {
        this.siret = siret;
    }

    public String getNomsite() {
        return nomsite;
    }

    public void setNomsite(String nomsite) {
        this.nomsite = nomsite;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
