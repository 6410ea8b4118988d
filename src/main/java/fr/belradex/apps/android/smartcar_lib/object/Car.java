/*
 * Holds one car's values as text and carries a car between components as a Parcelable.
 * writeToParcel writes the id, every text field, the two arrays and the favourite flag in one
 * fixed order. The Parcel constructor reads them back in that same order, and CREATOR uses it to
 * rebuild a car with the same values on the receiving side. The Type enum and the three code
 * constants give the text codes that cars and the sort use; every other member is a plain getter
 * or setter.
 */
package fr.belradex.apps.android.smartcar_lib.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One car of the dealer as the GET API (garage_list_mobile) and the cars table hold it. Every value
 * is kept as text, numbers included; equipements and images are arrays, null when the API sent none.
 */
public class Car implements Parcelable {

    /** Field codes of CarUtil.sortCarsByField. */
    public static final String COUP_COEUR = "1";
    public static final String NOUVEAUTE = "2";
    public static final String FAVORI = "3";

    /**
     * Android looks up this static field by its name when it rebuilds a Car from a Parcel;
     * newArray supplies typed arrays for parcelled lists.
     */
    public static final Creator<Car> CREATOR = new Creator<Car>() {
        @Override
        public Car createFromParcel(Parcel in) {
            return new Car(in);
        }

        @Override
        public Car[] newArray(int size) {
            return new Car[size];
        }
    };

    /**
     * Kind of car; toString() gives the termid the cars carry.
     */
    public enum Type {
        /**
         * A new car's termid is "2" and a used car's is "1"; because toString returns the code, a
         * test such as Type.NEUF.toString().equals(car.getTermid()) checks the kind.
         */
        NEUF("2"),
        OCCASION("1");

        private final String termid;

        Type(String termid) {
            this.termid = termid;
        }

        @Override
        public String toString() {
            return termid;
        }
    }

    /** Row id in the cars table, 0 until the car is read back from it. */
    private long id;
    private String nid;
    private String language;
    private String uid;
    private String tid;
    private String title;
    private String body;
    private String date_post;
    private String termid;
    private String reference;
    private String modele;
    private String kilometrage;
    private String prmain;
    private String annee;
    private String garantie;
    private String prix;
    private String nouveaute;
    private String coupCoeur;
    private String image;
    private String[] images;
    private String boite_vitesse;
    private String carburant;
    private String[] equipements;
    private String categorie;
    private String marque;
    private String version;
    private String puifiscal;
    private String puidin;
    private String nbporte;
    /** Favourite flag, "1" or "0"; a car fresh from the API is not a favourite. */
    private String favori = "0";

    public Car() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Car(Parcel in) {
        // Each read must line up with the matching write in writeToParcel. Adding or moving a
        // field on one side only shifts every later value: a field written just after nid but not
        // read would land in language, and so on down the list.
        id = in.readLong();
        nid = in.readString();
        language = in.readString();
        uid = in.readString();
        tid = in.readString();
        title = in.readString();
        body = in.readString();
        date_post = in.readString();
        termid = in.readString();
        reference = in.readString();
        modele = in.readString();
        kilometrage = in.readString();
        prmain = in.readString();
        annee = in.readString();
        garantie = in.readString();
        prix = in.readString();
        nouveaute = in.readString();
        coupCoeur = in.readString();
        image = in.readString();
        // createStringArray gives null back when writeStringArray was given null, so a car without
        // images stays null here rather than holding an empty array.
        images = in.createStringArray();
        boite_vitesse = in.readString();
        carburant = in.readString();
        equipements = in.createStringArray();
        categorie = in.readString();
        marque = in.readString();
        version = in.readString();
        puifiscal = in.readString();
        puidin = in.readString();
        nbporte = in.readString();
        // This assignment replaces the "0" default of the field, so a car parcelled with a null
        // flag comes back with null.
        favori = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id travels as a long, the one field that is not text, so it must be read with
        // readLong.
        dest.writeLong(id);
        dest.writeString(nid);
        dest.writeString(language);
        dest.writeString(uid);
        dest.writeString(tid);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(date_post);
        dest.writeString(termid);
        dest.writeString(reference);
        dest.writeString(modele);
        dest.writeString(kilometrage);
        dest.writeString(prmain);
        dest.writeString(annee);
        dest.writeString(garantie);
        dest.writeString(prix);
        dest.writeString(nouveaute);
        dest.writeString(coupCoeur);
        dest.writeString(image);
        dest.writeStringArray(images);
        dest.writeString(boite_vitesse);
        dest.writeString(carburant);
        dest.writeStringArray(equipements);
        dest.writeString(categorie);
        dest.writeString(marque);
        dest.writeString(version);
        dest.writeString(puifiscal);
        dest.writeString(puidin);
        dest.writeString(nbporte);
        dest.writeString(favori);
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getDate_post() {
        return date_post;
    }

    public void setDate_post(String date_post) {
        this.date_post = date_post;
    }

    public String getTermid() {
        return termid;
    }

    public void setTermid(String termid) {
        this.termid = termid;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getModele() {
        return modele;
    }

    public void setModele(String modele) {
        this.modele = modele;
    }

    public String getKilometrage() {
        return kilometrage;
    }

    public void setKilometrage(String kilometrage) {
        this.kilometrage = kilometrage;
    }

    public String getPrmain() {
        return prmain;
    }

    public void setPrmain(String prmain) {
        this.prmain = prmain;
    }

    public String getAnnee() {
        return annee;
    }

    public void setAnnee(String annee) {
        this.annee = annee;
    }

    public String getGarantie() {
        return garantie;
    }

    public void setGarantie(String garantie) {
        this.garantie = garantie;
    }

    public String getPrix() {
        return prix;
    }

    public void setPrix(String prix) {
        this.prix = prix;
    }

    public String getNouveaute() {
        return nouveaute;
    }

    public void setNouveaute(String nouveaute) {
        this.nouveaute = nouveaute;
    }

    public String getCoupCoeur() {
        return coupCoeur;
    }

    public void setCoupCoeur(String coupCoeur) {
        this.coupCoeur = coupCoeur;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Returns the array itself, so a caller that changes its elements changes this car.
     */
    public String[] getImages() {
        return images;
    }

    /**
     * Keeps the caller's array, not a copy; changing it later also changes the car.
     */
    public void setImages(String[] images) {
        this.images = images;
    }

    public String getBoite_vitesse() {
        return boite_vitesse;
    }

    public void setBoite_vitesse(String boite_vitesse) {
        this.boite_vitesse = boite_vitesse;
    }

    public String getCarburant() {
        return carburant;
    }

    public void setCarburant(String carburant) {
        this.carburant = carburant;
    }

    public String[] getEquipements() {
        return equipements;
    }

    public void setEquipements(String[] equipements) {
        this.equipements = equipements;
    }

    public String getCategorie() {
        return categorie;
    }

    public void setCategorie(String categorie) {
        this.categorie = categorie;
    }

    public String getMarque() {
        return marque;
    }

    public void setMarque(String marque) {
        this.marque = marque;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPuifiscal() {
        return puifiscal;
    }

    public void setPuifiscal(String puifiscal) {
        this.puifiscal = puifiscal;
    }

    public String getPuidin() {
        return puidin;
    }

    public void setPuidin(String puidin) {
        this.puidin = puidin;
    }

    public String getNbporte() {
        return nbporte;
    }

    public void setNbporte(String nbporte) {
        this.nbporte = nbporte;
    }

    /**
     * @return the favourite flag, "1" or "0" (not a boolean)
     */
    public String isFavori() {
        // Returns text, so test it as "1".equals(car.isFavori()); putting the constant first also
        // handles a null flag.
        return favori;
    }

    public void setFavori(String favori) {
        // Expects the same "1" or "0" text that isFavori returns.
        this.favori = favori;
    }
}
