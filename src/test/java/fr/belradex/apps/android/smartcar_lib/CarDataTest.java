/*
 * Tests the library's car data path. JsonParser.getCars turns a Viewer's response into Car objects
 * while reporting progress. CarManager stores them in the cars table, keeps the local favourite
 * across a second insert, and reads them back. Car then travels through a Bundle and a Parcel.
 * Further tests check that Garage reports full only after each garage parameter has arrived, that
 * a Viewer read from a Parcel leaves the parcel right after its own data, and that a non-JSON
 * answer throws JSONException. Car comparisons use reflection over its getters, so any getter Car
 * declares is covered by assertSameCar.
 */
package fr.belradex.apps.android.smartcar_lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import fr.belradex.apps.android.smartcar_lib.database.CarManager;
import fr.belradex.apps.android.smartcar_lib.loader.Connection.Parameter;
import fr.belradex.apps.android.smartcar_lib.loader.Viewer;
import fr.belradex.apps.android.smartcar_lib.object.Car;
import fr.belradex.apps.android.smartcar_lib.object.Garage;
import fr.belradex.apps.android.smartcar_lib.utils.JsonParser;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Cars from the GET API answer through the parser, the cars table and a Parcel; the garage fill. */
@RunWith(RobolectricTestRunner.class)
public class CarDataTest {

    /** JSON key = Car getter suffix, for every key JsonParser.getCars reads. */
    private static final String KEYS = "nid=Nid language=Language uid=Uid tid=Tid title=Title body=Body"
            + " date_post=Date_post termid=Termid reference=Reference modele=Modele kilometrage=Kilometrage"
            + " prmain=Prmain annee=Annee garantie=Garantie prix=Prix nouveaute=Nouveaute favorite=CoupCoeur"
            + " image=Image images=Images boite_vitesse=Boite_vitesse carburant=Carburant"
            + " equipements=Equipements categorie=Categorie marque=Marque version=Version"
            + " puissance-fiscale=Puifiscal puissance-di=Puidin nbr-porte=Nbporte";

    /**
     * The first car has every key in KEYS, with nid, kilometrage and prix as JSON numbers. The
     * second has only a few keys, numbers given as strings, and an empty equipements array, so
     * missing keys and an empty list are exercised.
     */
    private static final String CARS = """
            [{"nid":101,"language":"fr","uid":"1","tid":"7","title":"Peugeot 208 Active","body":"<p>Bon état</p>",
              "date_post":"2024-03-01","termid":"1","reference":"REF-101","modele":"208","kilometrage":45000,
              "prmain":"2","annee":"2019","garantie":"12 mois","prix":13990,"nouveaute":"non","favorite":"oui",
              "image":"http://img/medium/101.jpg","images":["http://img/101a.jpg","http://img/101b.jpg"],
              "boite_vitesse":"Manuelle","carburant":"Essence","equipements":["Climatisation","GPS"],
              "categorie":"Citadine","marque":"Peugeot","version":"1.2 PureTech","puissance-fiscale":"5",
              "puissance-di":"82","nbr-porte":"5"},
             {"nid":"102","termid":"2","title":"Renault Clio","prix":"9500","kilometrage":"100000",
              "equipements":[]}]""";

    @Test
    public void carsSurviveParserTableAndParcel() throws Exception {
        // Wraps CARS in the answer envelope (error, hostname, method, response);
        // Viewer.getResponse returns the response part.
        String line = "{\"error\":\"\",\"hostname\":\"h\",\"method\":\"garage_list_mobile\",\"response\":" + CARS + "}";
        List<String> progress = new ArrayList<>();
        // The callback receives the total and a 1-based index, giving "2/1" and then "2/2" for the
        // two cars.
        List<Car> cars = JsonParser.getCars(new Viewer(line).getResponse(), (n, i) -> progress.add(n + "/" + i));
        assertEquals(Arrays.asList("2/1", "2/2"), progress);

        // Every key lands in its field; a missing key gives null, or "" for the three optString keys.
        JSONArray json = new JSONArray(CARS);
        for (int c = 0; c < 2; c++) {
            JSONObject o = json.getJSONObject(c);
            for (String pair : KEYS.split(" ")) {
                String key = pair.split("=")[0];
                // For a missing key, the three keys matched by the pattern expect "" and all
                // others expect null. For example, car 102 has no "marque", so getMarque must
                // return null, and no "nbr-porte", so getNbporte must return "".
                Object expected = o.has(key) ? o.get(key) : key.matches("puissance-.*|nbr-porte") ? "" : null;
                // JSON arrays become String[], so the empty equipements of car 102 is compared as
                // "0[]".
                if (expected instanceof JSONArray) {
                    JSONArray a = (JSONArray) expected;
                    String[] s = new String[a.length()];
                    for (int i = 0; i < s.length; i++) s[i] = a.getString(i);
                    expected = s;
                } else if (expected != null) {
                    // Numbers are compared as text, for example 101 as "101".
                    expected = String.valueOf(expected);
                }
                // The getter name comes from the suffix in KEYS, for example favorite=CoupCoeur
                // calls getCoupCoeur.
                assertEquals(key, text(expected), text(Car.class.getMethod("get" + pair.split("=")[1]).invoke(cars.get(c))));
            }
            // isFavori is "0" for freshly parsed cars even though the served "favorite" is "oui";
            // that field lands in CoupCoeur, not in the favourite flag.
            assertEquals("0", cars.get(c).isFavori());
        }

        // Stored, marked favourite, then stored again as a reload does: still two rows, favourite kept.
        CarManager manager = new CarManager(RuntimeEnvironment.getApplication(), 1);
        manager.openDatabase();
        for (Car car : cars) manager.insertCar(car);
        manager.updateCarFavori("101", "1");
        // The second insert stands for a reload. The assertions below require no duplicate rows
        // and a kept favourite.
        for (Car car : cars) manager.insertCar(car);
        List<Car> stored = manager.getCars();
        // The search bars' minimums compare the text columns as text ("13990" < "9500"), the maximums as numbers.
        assertEquals(Arrays.asList(13990, 13990, 100000, 100000), Arrays.asList(manager.getPriceMin(),
                manager.getPriceMax(), manager.getKiloMin(), manager.getKiloMax()));
        manager.closeDatabase();
        assertEquals(2, stored.size());
        // The in-memory car is marked favourite so it matches its stored row in assertSameCar.
        cars.get(0).setFavori("1");
        // Stored rows are compared with the parsed cars by index, so getCars must return them in
        // insertion order.
        for (int c = 0; c < 2; c++) assertSameCar(cars.get(c), stored.get(c));

        // Passed in a Bundle as the screens do: every field, the table's id included, comes back.
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("cars", new ArrayList<>(stored));
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Car's class loader is passed so the bundle can find Car's creator when unparceling.
        Bundle read = parcel.readBundle(Car.class.getClassLoader());
        List<Car> copies = read.getParcelableArrayList("cars");
        for (int c = 0; c < 2; c++) {
            assertSameCar(stored.get(c), copies.get(c));
            // The marshalled bytes must also match, which covers anything written to the parcel
            // that no getter exposes.
            assertArrayEquals(bytes(stored.get(c)), bytes(copies.get(c)));
        }
    }

    @Test
    public void garageFillsFromGarageParametersUntilFull() throws Exception {
        Garage garage = new Garage();
        // DISABLE is not a garage field, so after it the garage is still not full, as the first
        // loop pass asserts.
        JsonParser.refreshGarage(garage, Parameter.DISABLE.toString(), "false");
        Parameter[] fields = {Parameter.RAISONSOCIALE, Parameter.MOBILE, Parameter.FAX, Parameter.SIRET,
                Parameter.NOMSITE, Parameter.TEL, Parameter.ADDRESS, Parameter.EMAIL, Parameter.ZIPCODE,
                Parameter.CITY, Parameter.HOURS};
        // Before each of the eleven parameters the garage must still be incomplete, and after the
        // last one it must be full.
        for (Parameter p : fields) {
            assertFalse(p + " still missing", garage.isFull());
            // An empty answer (no fax) still counts as received.
            JsonParser.refreshGarage(garage, p.toString(), p == Parameter.FAX ? "" : "v-" + p);
        }
        assertTrue(garage.isFull());

        Parcel parcel = Parcel.obtain();
        garage.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Garage g = Garage.CREATOR.createFromParcel(parcel);
        // Each value is "v-" plus the parameter's string form, for example RAISONSOCIALE gives
        // "v-rs".
        assertEquals(Arrays.asList("v-rs", "v-mobile", "v-site_name", "v-tel", "v-adress", "v-email",
                "v-zipcode", "v-city", "v-opening_hours"), Arrays.asList(g.getRaison(), g.getMobile(),
                g.getNomsite(), g.getPhone(), g.getAddress(), g.getEmail(), g.getZipcode(), g.getCity(),
                g.getHours()));
        // isFull still holds on the copy read back from the parcel.
        assertTrue(g.isFull());
    }

    @Test
    public void viewerWithoutArgLeavesTheNextParcelValueInPlace() throws Exception {
        Parcel parcel = Parcel.obtain();
        new Viewer("{\"error\":false,\"hostname\":\"h\",\"method\":\"variable_get\",\"response\":\"v\"}").writeToParcel(parcel, 0);
        // A string written after the Viewer acts as a marker for where the Viewer's data ends.
        parcel.writeString("next");
        parcel.setDataPosition(0);
        Viewer copy = Viewer.CREATOR.createFromParcel(parcel);
        assertEquals(Arrays.asList("variable_get", "v"), Arrays.asList(copy.getMethod(), copy.getResponse()));
        assertNull(copy.getArg());
        // Reading "next" shows that createFromParcel consumed exactly what writeToParcel wrote,
        // even with a null arg.
        assertEquals("next", parcel.readString());
    }

    @Test
    public void viewerRejectsAnAnswerWithoutJsonAsJsonException() {
        // An HTML error page and an empty string must both fail as JSONException, not as some
        // other exception type.
        assertThrows(JSONException.class, () -> new Viewer("<html><body>Service indisponible</body></html>"));
        assertThrows(JSONException.class, () -> new Viewer(""));
    }

    /** Comparable text of a field: quoted strings, arrays with their length ({""} is not {}). */
    private static String text(Object value) {
        // String arrays carry their length, so {""} gives "1[]" and {} gives "0[]". Other values
        // are quoted, so a null field never equals the text "null".
        return value instanceof String[] a ? a.length + Arrays.toString(a) : value == null ? null : "'" + value + "'";
    }

    private static void assertSameCar(Car expected, Car actual) throws Exception {
        for (Method m : Car.class.getDeclaredMethods()) {
            // Each no-argument getX or isX method declared on Car is compared, including getters
            // not listed in KEYS.
            if (m.getParameterCount() == 0 && m.getName().matches("(get|is)[A-Z].*")) {
                assertEquals(m.getName(), text(m.invoke(expected)), text(m.invoke(actual)));
            }
        }
    }

    private static byte[] bytes(Parcelable p) {
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        // recycle returns the parcel to the pool once its bytes have been copied out by marshall.
        parcel.recycle();
        return bytes;
    }
}
