/*
 * Checks CarUtil's list filters on four cars parsed by JsonParser from a fixed JSON array, with
 * nids 1, 3 and 4 expected as used cars and nid 2 as new. setUp builds a fresh list before each
 * test, so setters called in one test do not reach the next. Results are compared as comma-joined
 * nid strings in list order, so a filter that reorders the cars also fails. The search tests go
 * through CarUtil.getCars, whose answer comes back through a listener and is awaited with
 * Ui.waitFor while the main looper runs.
 */
package fr.belradex.apps.android.smartcar_lib;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import fr.belradex.apps.android.smartcar_lib.object.Car;
import fr.belradex.apps.android.smartcar_lib.utils.CarUtil;
import fr.belradex.apps.android.smartcar_lib.utils.JsonParser;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Ui;

/** The car lists' type and field sorts and the search drawer's filters, on parsed cars. */
@RunWith(RobolectricTestRunner.class)
public class CarUtilTest {

    /**
     * Robolectric's application, used for the spinner default strings and passed to getCars.
     */
    private Context context;
    private List<Car> cars;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The assertions expect termid "1" under OCCASION and termid "2" under NEUF, "favorite" as
        // the flag COUP_COEUR selects and "nouveaute" as the one NOUVEAUTE selects.
        cars = JsonParser.getCars("""
                [{"nid":"1","termid":"1","marque":"Peugeot","modele":"208","prix":"9000","kilometrage":"50000",
                  "annee":"2015","favorite":"oui","nouveaute":"non"},
                 {"nid":"2","termid":"2","marque":"Peugeot","modele":"3008","prix":"30000","kilometrage":"0",
                  "annee":"2024","favorite":"non","nouveaute":"oui"},
                 {"nid":"3","termid":"1","marque":"Renault","modele":"Clio","prix":"12000","kilometrage":"20000",
                  "annee":"2018","favorite":"oui","nouveaute":"oui"},
                 {"nid":"4","termid":"1","marque":"Peugeot","modele":"308","prix":"15000","kilometrage":"80000",
                  "annee":"2012","favorite":"non","nouveaute":"non"}]""", null);
        // Index 3 is nid 4, whose JSON "favorite" is "non"; marking it as favori makes it the only
        // car that FAVORI selects.
        cars.get(3).setFavori("1");
    }

    @Test
    public void sortsByTypeAndFieldCode() {
        assertEquals("1,3,4", nids(CarUtil.sortCarsByType(cars, Car.Type.OCCASION.toString())));
        assertEquals("2", nids(CarUtil.sortCarsByType(cars, Car.Type.NEUF.toString())));
        // No type is applied by sortCarsByField, so new car 2 is in the NOUVEAUTE result.
        assertEquals("1,3", nids(CarUtil.sortCarsByField(cars, Car.COUP_COEUR)));
        assertEquals("2,3", nids(CarUtil.sortCarsByField(cars, Car.NOUVEAUTE)));
        assertEquals("4", nids(CarUtil.sortCarsByField(cars, Car.FAVORI)));
        // An unknown field code gives an empty list rather than an error, which nids turns into
        // "".
        assertEquals("", nids(CarUtil.sortCarsByField(cars, "9")));
    }

    @Test
    public void searchFiltersByBrandModelAndInclusiveRanges() {
        String anyBrand = context.getString(R.string.spinner_text_marquer_default);
        String anyModel = context.getString(R.string.spinner_text_default);
        // With the spinners' default labels as brand and model, only the type filter applies, so
        // new car 2 is left out.
        assertEquals("1,3,4", search(anyBrand, anyModel, null, null, null));
        // Brand alone keeps the used Peugeots 1 and 4; adding model 308 leaves only 4.
        assertEquals("1,4", search("Peugeot", anyModel, null, null, null));
        assertEquals("4", search("Peugeot", "308", null, null, null));
        // Both bounds are inclusive: price 9000..12000 keeps 9000 (nid 1) and 12000 (nid 3) but
        // not 15000; km 20000..50000 keeps both ends but not 80000; years 2015..2018 keep both
        // ends but not 2012.
        assertEquals("1,3", search(anyBrand, anyModel, new String[] {"9000", "12000"}, null, null));
        assertEquals("1,3", search(anyBrand, anyModel, null, new String[] {"20000", "50000"}, null));
        assertEquals("1,3", search(anyBrand, anyModel, null, null, new String[] {"2015", "2018"}));
    }

    @Test
    public void carsWithoutANumberAreLeftOutOfTheRanges() {
        String anyBrand = context.getString(R.string.spinner_text_marquer_default);
        String anyModel = context.getString(R.string.spinner_text_default);
        // A null price, a non-numeric mileage and a null year each drop that car only from the
        // range on that field. For example, price 0..99999 gives 3,4 because car 1 has no price.
        cars.get(0).setPrix(null);
        cars.get(2).setKilometrage("NC");
        cars.get(3).setAnnee(null);
        assertEquals("3,4", search(anyBrand, anyModel, new String[] {"0", "99999"}, null, null));
        assertEquals("1,4", search(anyBrand, anyModel, null, new String[] {"0", "999999"}, null));
        assertEquals("1,3", search(anyBrand, anyModel, null, null, new String[] {"0", "9999"}));
    }

    /** Runs the search drawer's query for used cars and waits for its background answer. */
    private String search(String marque, String modele, String[] prix, String[] km, String[] years) {
        // The listener sets it and the waiting loop reads it, so an atomic reference is used; null
        // means no answer yet.
        AtomicReference<List<Car>> result = new AtomicReference<>();
        CarUtil.getCars(context, cars, (c, list) -> result.set(list), Car.Type.OCCASION.toString(),
                marque, modele, prix, km, years);
        // The main looper is idled between checks, so an answer posted to the main thread is also
        // delivered; the wait fails after 20 seconds.
        Ui.waitFor("search result", () -> result.get() != null);
        return nids(result.get());
    }

    /**
     * Joins the nids in list order with commas; an empty list gives "".
     */
    private static String nids(List<Car> list) {
        return list.stream().map(Car::getNid).collect(Collectors.joining(","));
    }
}
