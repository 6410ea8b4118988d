/*
 * Turns server response text into app objects with org.json. Most methods first pass the text
 * through checkStringForJson, which drops anything before the first "{", and most then walk down
 * the response and data objects to the part they need. getCars and getGalleries instead parse the
 * whole text as a JSON array. Optional keys become null or a fixed default such as "nope", while a
 * missing container object or array throws JSONException to the caller. refreshGarage differs: it
 * sets one Garage field chosen by a Connection.Parameter name.
 */
package fr.belradex.apps.android.smartcar_lib.utils;

import android.util.Log;

import fr.belradex.apps.android.smartcar_lib.listener.OnCountListener;
import fr.belradex.apps.android.smartcar_lib.loader.Connection;
import fr.belradex.apps.android.smartcar_lib.object.Car;
import fr.belradex.apps.android.smartcar_lib.object.FrontPage;
import fr.belradex.apps.android.smartcar_lib.object.Gallery;
import fr.belradex.apps.android.smartcar_lib.object.Garage;
import fr.belradex.apps.android.smartcar_lib.object.Notif;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * Sets only the Garage field matching the parameter; a parameter mapped to a case not listed
     * leaves the garage unchanged. Empty content is logged but still stored.
     */
    public static void refreshGarage(Garage garage, String parameter, String content) {
        if(content.isEmpty()) {
            Log.i("PARSER", "TEST : " + parameter + " :: " + content);
        }
        switch (Connection.Parameter.getParameter(parameter)) {
            case RAISONSOCIALE:
                garage.setRaison(content);
                break;
            case MOBILE:
                garage.setMobile(content);
                break;
            case FAX:
                garage.setFax(content);
                break;
            case SIRET:
                garage.setSiret(content);
                break;
            case NOMSITE:
                garage.setNomsite(content);
                break;
            case TEL:
                garage.setPhone(content);
                break;
            case ADDRESS:
                garage.setAddress(content);
                break;
            case EMAIL:
                garage.setEmail(content);
                break;
            case ZIPCODE:
                garage.setZipcode(content);
                break;
            case CITY:
                garage.setCity(content);
                break;
            case HOURS:
                garage.setHours(content);
                break;
        }
    }

    /**
     * Each array element must be an object; a missing title or url becomes null.
     */
    public static List<Gallery> getGalleries(String content) throws JSONException {
        JSONArray array = new JSONArray(content);

        int size = array.length();
        List<Gallery> galleries = new Vector<>(size);
        for(int i = 0; i < size; i++) {
            JSONObject data = array.getJSONObject(i);

            Gallery gallery = new Gallery();
            gallery.setTitle(data.has("title") ? data.getString("title") : null);
            gallery.setUrl(data.has("url") ? data.getString("url") : null);

            galleries.add(gallery);
        }

        return  galleries;
    }


    /**
     * Builds one Car per array element, with absent keys giving null. The "favorite" key feeds
     * setCoupCoeur, and the three keys read with optString give "" rather than null when absent.
     * The listener gets (size, i + 1) after each car, so five cars report 1 of 5 up to 5 of 5.
     */
    public static List<Car> getCars(String content, OnCountListener listener) throws JSONException {
        JSONArray array = new JSONArray(content);

        int size = array.length();
        List<Car> cars = new Vector<>();
        //An empty list still reports completed progress
        if(array.length() == 0 && listener != null) {
            listener.OnProgress(1,1);
        }
            // Each element must be an object, or getJSONObject throws and no cars are returned.
            for (int i = 0; i < size; i++) {
                JSONObject data = array.getJSONObject(i);

                Car car = new Car();
                car.setNid(data.has("nid") ? data.getString("nid") : null);
                car.setLanguage(data.has("language") ? data.getString("language") : null);
                car.setUid(data.has("uid") ? data.getString("uid") : null);
                car.setTid(data.has("tid") ? data.getString("tid") : null);
                car.setTitle(data.has("title") ? data.getString("title") : null);
                car.setBody(data.has("body") ? data.getString("body") : null);
                car.setDate_post(data.has("date_post") ? data.getString("date_post") : null);
                car.setTermid(data.has("termid") ? data.getString("termid") : null);
                car.setReference(data.has("reference") ? data.getString("reference") : null);
                car.setModele(data.has("modele") ? data.getString("modele") : null);
                car.setKilometrage(data.has("kilometrage") ? data.getString("kilometrage") : null);
                car.setPrmain(data.has("prmain") ? data.getString("prmain") : null);
                car.setAnnee(data.has("annee") ? data.getString("annee") : null);
                car.setGarantie(data.has("garantie") ? data.getString("garantie") : null);
                car.setPrix(data.has("prix") ? data.getString("prix") : null);
                car.setNouveaute(data.has("nouveaute") ? data.getString("nouveaute") : null);
                car.setCoupCoeur(data.has("favorite") ? data.getString("favorite") : null);
                car.setImage(data.has("image") ? data.getString("image") : null);


                JSONArray array_images = null;
                if (data.has("images")) {
                    array_images = data.getJSONArray("images");
                }
                // Absent images give a null array, not an empty one; the same holds for
                // equipements below.
                car.setImages(convertToStringArray(array_images));


                car.setBoite_vitesse(data.has("boite_vitesse") ? data.getString("boite_vitesse") : null);
                car.setCarburant(data.has("carburant") ? data.getString("carburant") : null);


                JSONArray array_equipements = null;
                if (data.has("equipements")) {
                    array_equipements = data.getJSONArray("equipements");
                }

                car.setEquipements(convertToStringArray(array_equipements));

                car.setCategorie(data.has("categorie") ? data.getString("categorie") : null);
                car.setMarque(data.has("marque") ? data.getString("marque") : null);


                Log.i("TAGPARSER", "DATA:: " + data.toString());
                car.setVersion(data.has("version") ? data.getString("version") : null);

                car.setPuifiscal(data.optString("puissance-fiscale"));
                car.setPuidin(data.optString("puissance-di"));
                car.setNbporte(data.optString("nbr-porte"));

                cars.add(car);

                if(listener != null) {
                    listener.OnProgress(size, i + 1);
                }
            }
        return cars;
    }

    /**
     * Returns null for null; otherwise each element is cast to String, so a number or nested
     * object in the array throws ClassCastException.
     */
    private static String[] convertToStringArray(JSONArray array) throws JSONException {

        String[] buffer = null;

        if (array != null) {


            int size = array.length();
            buffer = new String[size];
            for (int i = 0; i < size; i++) {
                buffer[i] = (String) array.get(i);
            }
        }
        return buffer;
    }

    /**
     * Returns the access_token value, or null when the key is absent.
     */
    public static String getToken(String content) throws JSONException {
        String json = checkStringForJson(content);
        JSONObject data = new JSONObject(json);
        return data.has("access_token") ? data.getString("access_token") : null;
    }

    //Drops leading characters until the content starts with a JSON object
    private static String checkStringForJson(String content) {
        // Stops with one character left, so "ok{"a":1}" becomes "{"a":1}", while text with no "{"
        // shrinks to its last character and the JSON constructor then throws; an empty string is
        // returned as is.
        while (!content.startsWith("{") && content.length() > 1) {
            content = content.substring(1);
        }
        return content;
    }

    /**
     * Requires response.data.body to exist as nested objects; a body without html yields a
     * FrontPage holding the text "Error".
     */
    public static FrontPage getFrontPage(String content) throws JSONException {
        String json = checkStringForJson(content);
        JSONObject o = new JSONObject(json);
        JSONObject data = o.getJSONObject("response").getJSONObject("data").getJSONObject("body");
        String html = data.has("html") ? data.getString("html") : "Error";
        FrontPage f = new FrontPage(html);
        return f;
    }

    public static Boolean getDisable(String response) throws JSONException {
        // No JSON is parsed: only "true" in any letter case gives true, anything else including
        // null gives false, and the declared JSONException is never thrown.
        Boolean disable = Boolean.parseBoolean(response);
        return disable;
    }
    public static String getLink(String content) throws JSONException {

        Log.i("TAGGETLINKPARSER", "tes: " + content);
        String json = checkStringForJson(content);

        // The result value is returned as text, or "nope" when the key is absent.
        JSONObject data = new JSONObject(json).getJSONObject("response").getJSONObject("data");
        String res = data.optString("result", "nope");
        return res;
    }

    /**
     * Reads response.data as an array of objects; each absent field becomes null.
     */
    public static List<Notif> getNotif(String content) throws JSONException {
        String json = checkStringForJson(content);
        JSONObject data = new JSONObject(json);

        JSONArray array = data.getJSONObject("response").getJSONArray("data");
        int size = array.length();
        List<Notif> notifs = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            JSONObject obj = array.getJSONObject(i);

            Notif notif = new Notif();
            notif.setId(obj.has("id") ? obj.getString("id") : null);
            notif.setActive(obj.has("active") ? obj.getString("active") : null);
            notif.setDate_add(obj.has("date_add") ? obj.getString("date_add") : null);
            notif.setDate_send(obj.has("date_send") ? obj.getString("date_send") : null);
            notif.setMessage(obj.has("message") ? obj.getString("message") : null);
            notif.setRecurrence(obj.has("recurrence") ? obj.getString("recurrence") : null);
            notif.setSender(obj.has("sender") ? obj.getString("sender") : null);
            notif.setType(obj.has("type") ? obj.getString("type") : null);

            notifs.add(notif);
        }

        return notifs;
    }
    /**
     * With itemoulist 0 it picks the path of the "garage.item" module, otherwise that of
     * "garage.list". Later matches overwrite earlier ones, so the last match wins and no match
     * returns "".
     */
    public static String getPath(String content, int itemoulist) throws JSONException {
        String json = checkStringForJson(content);

        JSONObject data = new JSONObject(json);
        String path = "";

        JSONArray array = data.getJSONObject("response").getJSONObject("data").getJSONArray("result");

        for(int i = 0; i < array.length(); i++) {

            JSONObject obj = array.getJSONObject(i);
            if(itemoulist == 0) {
                if (obj.has("module") && obj.getString("module").equals("garage.item")) {
                    path = obj.getString("path");
                }

            } else {
                //Strip the .html suffix and end the path with a slash

                if (obj.has("module") && obj.getString("module").equals("garage.list")) {
                    path = obj.getString("path");
                    // replace removes every ".html", not just a trailing one: "garage/list.html"
                    // becomes "garage/list/".
                    path = path.replace(".html", "");
                    path += "/";
                }
            }
        }
        return path;

    }

    /**
     * Reads response.data as an array and returns each element as text, in order.
     */
    public static List<String> getServices(String content) throws JSONException {
        String json = checkStringForJson(content);

        List<String> services = new ArrayList<>();

        JSONArray data = new JSONObject(json).getJSONObject("response").getJSONArray("data");

        for(int i = 0; i < data.length(); i++) {
            String service = data.getString(i);
            services.add(service);
        }

        return services;
    }

    public static String getMention(String content) throws JSONException {
        String json = checkStringForJson(content);
        JSONObject data = new JSONObject(json);
        // A missing response, data or body throws; a missing html gives "nope".
        String mention = data.getJSONObject("response").getJSONObject("data").getJSONObject("body").optString("html", "nope");
        return mention;
    }
    /**
     * Maps each form entry's name to its option list. optString gives "" for an entry without a
     * name, and a repeated name keeps only the later entry's options.
     */
    public static HashMap<String, List<String>> getContactForm(String content) throws JSONException {
        String json = checkStringForJson(content);
        HashMap<String, List<String>> list = new HashMap<>();
        JSONObject data = new JSONObject(json);

        JSONArray form_array = data.getJSONObject("response").getJSONObject("data").getJSONArray("result");
        for(int i = 0; i < form_array.length(); i++) {
            JSONObject js = form_array.getJSONObject(i);
            String hash_name = js.optString("name");
            JSONArray options = js.optJSONArray("options");
            List<String> lstr = new ArrayList<>();
            // A form entry without an options array gets an empty list. Options equal to "-1"
            // are left out.
            for(int j = 0; options != null && j < options.length(); j++) {
                if(!options.getString(j).equals("-1")) {
                    lstr.add(options.getString(j));
                }
            }
            list.put(hash_name, lstr);
        }
        return list;
    }

    /**
     * Server keys differ from field names: rcs fills siret, rs raison, adress address, tel phone,
     * opening_hours hours and site_name nomsite. Other absent keys give null, while latitude and
     * longitude use optString and give "".
     */
    public static Garage getInfo(String content) throws JSONException {

        Garage info = new Garage();
        String json = checkStringForJson(content);
        JSONObject data = new JSONObject(json);

        JSONObject o = data.getJSONObject("response").getJSONObject("data");

        info.setSiret(o.has("rcs") ? o.getString("rcs") : null);
        info.setRaison(o.has("rs") ? o.getString("rs") : null);
        info.setAddress(o.has("adress") ? o.getString("adress") : null);
        info.setZipcode(o.has("zipcode") ? o.getString("zipcode") : null);
        info.setCity(o.has("city") ? o.getString("city") : null);
        info.setEmail(o.has("email") ? o.getString("email") : null);
        info.setPhone(o.has("tel") ? o.getString("tel") : null);
        info.setMobile(o.has("mobile") ? o.getString("mobile") : null);
        info.setHours(o.has("opening_hours") ? o.getString("opening_hours") : null);
        info.setNomsite(o.has("site_name") ? o.getString("site_name") : null);
        info.setLatitude(o.optString("latitude"));
        info.setLongitude(o.optString("longitude"));
        return info;
    }

}
