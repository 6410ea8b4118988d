/*
 * Static helpers that build spinner choices from a list of Car objects and filter that list.
 * loadMarques, loadModeles and loadYear turn cars into sorted lists of distinct brands, models or
 * years. getCars chains filters on a worker thread and hands the result to an OnSortCarsListener:
 * it always filters by type, then by brand and model unless they hold the default spinner labels,
 * then by price, mileage and year ranges when arrays are given. Each range test goes through
 * matchRange. arrayToString and split store a string array as one "###"-separated string and read
 * it back.
 */
package fr.belradex.apps.android.smartcar_lib.utils;

import android.content.Context;

import fr.belradex.apps.android.smartcar_lib.R;
import fr.belradex.apps.android.smartcar_lib.listener.OnSortCarsListener;
import fr.belradex.apps.android.smartcar_lib.object.Car;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class CarUtil {

    /**
     * Appends "###" after every item, so {"a","b"} gives "a###b###"; a null or empty array gives
     * "", and a null item is written as "null".
     */
    public static String arrayToString(String[] array) {
        String value = "";

        if (array != null) {
            final StringBuilder sb = new StringBuilder(array.length);

            for (String item : array) {
                sb.append(item).append("###");
            }
            value = sb.toString();
        }

        return value;
    }

    /**
     * Reverses arrayToString: "a###b###" splits to {"a","b"} because String.split drops trailing
     * empty strings, and "" gives an empty array. Returns null for null input.
     */
    public static String[] split(String value) {

        String[] array = null;
        if (value != null) {
            array = value.isEmpty() ? new String[0] : value.split("###");
        }
        return array;
    }



    /**
     * Collects distinct brands in first-seen order, drops null, sorts the rest, then puts the
     * default spinner label first; with null cars the result holds only that label.
     */
    public static List<String> loadMarques(List<Car> cars, final Context c) {
        final List<String> marques = new Vector<>();
        if (cars != null) {
            List<String> _marques = new Vector<>();

            for (Car car : cars) {
                String marque = car.getMarque();

                if (!_marques.contains(marque)) {
                    _marques.add(marque);
                }
            }

            for (String marque : _marques) {
                if (marque != null) {
                    marques.add(marque);
                }
            }
        }

        // Sorting before the insert below keeps the default label at index 0 whatever its text.
        Collections.sort(marques);

        marques.add(0, c.getString(R.string.spinner_text_marquer_default));

        return marques;
    }

    /**
     * Returns distinct, non-null models, sorted, for cars whose brand equals marque; when marque
     * is the default label every car's model is taken. Example: Peugeot 208, Peugeot 308 and
     * Renault Clio give ["208","308"] for marque "Peugeot" and ["208","308","Clio"] for the
     * default label. Null cars returns null, not an empty list.
     */
    public static List<String> loadModeles(List<Car> cars, String marque, final Context c) {
        List<String> modeles = null;
        if (cars != null) {
            modeles = new ArrayList<>();
            for (Car car : cars) {

                if (matchMarque(car, marque)) {
                    if (car.getModele() != null) {
                        String modele = car.getModele();
                        if (!modeles.contains(modele)) {
                            modeles.add(modele);
                        }
                    }

                } else {
                    // Reached only for cars whose brand differs from marque; String.matches reads
                    // the label as a regular expression that must match all of marque.
                    if (marque.matches(c.getString(R.string.spinner_text_marquer_default))) {
                        if (car.getModele() != null) {
                            String modele = car.getModele();

                            if (!modeles.contains(modele)) {
                                modeles.add(modele);
                            }
                        }
                    }
                }
            }

        }

        if (modeles != null) {
            Collections.sort(modeles);
        }
        return modeles;
    }

    /**
     * Exact, case-sensitive match of the car's termid against type.
     */
    private static boolean matchType(Car car, String type) {
        boolean isMatched = false;
        if (car.getTermid().equals(type)) {
            isMatched = true;
        }
        return isMatched;
    }

    /**
     * Any exception, such as from a car with a null brand, counts as no match instead of stopping
     * the caller's loop.
     */
    private static boolean matchMarque(Car car, String marque) {
        boolean isMatch = false;
        try {
            if (car.getMarque().equals(marque)) {
                isMatch = true;
            }
        } catch (Exception e) {
        }

        return isMatch;
    }

    /**
     * Same rule as matchMarque, applied to the model.
     */
    private static boolean matchModele(Car _car, String modele) {
        boolean isMatch = false;

        try {
            if (_car.getModele().equals(modele)) {
                isMatch = true;
            }

        } catch (Exception e) {

        }
        return isMatch;
    }

    /**
     * The bounds are inclusive: {"1000","5000"} keeps prices from 1000 to 5000. A non-numeric or
     * null price counts as no match.
     */
    private static boolean matchPrix(Car car, String[] prix) {
        return matchRange(prix, car.getPrix());
    }

    /**
     * The inclusive range test the three filters share; a bound or value that is not a number,
     * null included, counts as no match.
     */
    private static boolean matchRange(String[] range, String value) {
        try {
            // Only range[0] and range[1] are read, so the array needs at least two entries; a
            // lower bound above the upper one matches nothing.
            return Integer.valueOf(range[0]) <= Integer.valueOf(value)
                    && Integer.valueOf(value) <= Integer.valueOf(range[1]);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Mileage uses the same inclusive test, so {"0","50000"} keeps "50000" but not "50001".
     */
    private static boolean matchKilometrage(Car car, String[] kilometrage) {
        return matchRange(kilometrage, car.getKilometrage());
    }
    /**
     * Same inclusive range test as matchPrix, applied to the year; a missing year counts as no
     * match.
     */
    private static boolean matchYears(Car car, String[] years) {
        return matchRange(years, car.getAnnee());
    }
    /**
     * Keeps, in input order, cars whose termid equals type; unlike filterFromType it returns an
     * empty list, not null, for null input.
     */
    public static List<Car> sortCarsByType(List<Car> _cars, String type) {
        List<Car> cars = new ArrayList<>();
        if (_cars != null) {
            for (Car car : _cars) {
                if (matchType(car, type)) {
                    cars.add(car);
                }
            }
        }

        return cars;
    }

    /**
     * Keeps cars whose flag named by field is set: "oui" for COUP_COEUR and NOUVEAUTE, "1" for
     * FAVORI. A field matching none of the three constants leaves the result empty, as does null
     * input.
     */
    public static List<Car> sortCarsByField(List<Car> _cars, String field) {
        List<Car> cars = new ArrayList<>();

        if (_cars != null) {
            for (Car car : _cars) {
                switch (field) {
                    case Car.COUP_COEUR:
                        if (car.getCoupCoeur().equals("oui")) {
                            cars.add(car);
                        }
                        break;
                    case Car.NOUVEAUTE:
                        if (car.getNouveaute().equals("oui")) {
                            cars.add(car);
                        }
                        break;
                    case Car.FAVORI:
                        if (car.isFavori().equals("1")) {
                            cars.add(car);
                        }
                        break;
                }
            }
        }

        return cars;
    }

    /**
     * Returns null for null input so the chain in getCars can pass each result straight on; every
     * filterFrom method keeps input order and builds a new list.
     */
    private static List<Car> filterFromType(List<Car> _cars, String _typeCar) {
        List<Car> cars = null;

        if (_cars != null) {
            cars = new ArrayList<>();

            for (Car car : _cars) {
                if (matchType(car, _typeCar)) {
                    cars.add(car);
                }
            }
        }

        return cars;
    }

    private static List<Car> filterFromMarque(final List<Car> _cars, String _marque) {

        List<Car> cars = null;

        if (_cars != null) {
            cars = new ArrayList<>();

            for (Car car : _cars) {
                if (matchMarque(car, _marque)) {
                    cars.add(car);
                }
            }
        }

        return cars;
    }

    private static List<Car> filterFromModele(final List<Car> _cars, String _modele) {
        List<Car> cars = null;
        if (_cars != null) {
            cars = new ArrayList<>();

            for (Car car : _cars) {
                if (matchModele(car, _modele)) {
                    cars.add(car);
                }
            }

        }

        return cars;
    }

    private static List<Car> filterFromPrix(final List<Car> _cars, String[] _prix) {
        List<Car> cars = null;

        if (_cars != null) {
            cars = new ArrayList<>();

            for (Car car : _cars) {
                if (matchPrix(car, _prix)) {
                    cars.add(car);
                }
            }
        }

        return cars;
    }

    private static List<Car> filterFromKilometrage(final List<Car> _cars, String[] _kilometrage) {
        List<Car> cars = null;

        if (_cars != null) {
            cars = new ArrayList<>();

            for (Car car : _cars) {
                if (matchKilometrage(car, _kilometrage)) {
                    cars.add(car);
                }
            }
        }

        return cars;
    }

    public static void getCars(final Context context, final List<Car> cars, final OnSortCarsListener listener, final String _typeCar,
                               final String _marque, final String _modele,
                               final String[] _prix,
                               final String[] _kilometrage, final String[] _years) {

        // Filtering runs on a new thread, so getCars returns at once and the listener is called
        // from that thread, not from the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null list ends the work without calling the listener.
                if (cars != null) {
                    List<Car> _cars = cars;
                    // Each filter builds a new list, so the caller's list is left as it was.
                    _cars = filterFromType(_cars, _typeCar);

                    // Choosing the default brand label skips the brand filter and keeps every
                    // brand; the comparison is String.matches, as in loadModeles.
                    if (_marque != null && !_marque.matches(context.getString(R.string.spinner_text_marquer_default))) {
                        _cars = filterFromMarque(_cars, _marque);
                    }

                    // The model check compares against a different default label resource than the
                    // brand check.
                    if (_modele != null && !_modele.matches(context.getString(R.string.spinner_text_default))) {
                        _cars = filterFromModele(_cars, _modele);
                    }
                    // Each range array holds the lower then the upper bound as numeric strings;
                    // null skips that filter.
                    if (_prix != null) {
                        _cars = filterFromPrix(_cars, _prix);
                    }

                    if (_kilometrage != null) {
                        _cars = filterFromKilometrage(_cars, _kilometrage);
                    }

                    if(_years != null) {
                        _cars = filterFromYears(_cars, _years);
                    }

                    // The listener gets the context back along with the filtered list, which may
                    // be empty.
                    if (listener != null) {
                        listener.OnCarsResult(context, _cars);
                    }
                }
            }
        }).start();


    }

    private static List<Car> filterFromYears(final List<Car> _cars, String[] _years) {
        List<Car> cars = null;

        if (_cars != null) {
            cars = new ArrayList<>();

            for (Car car : _cars) {
                if (matchYears(car, _years)) {
                    cars.add(car);
                }
            }
        }
        return cars;
    }
    /**
     * Collects distinct defined years: with def 0 those at most year_other, otherwise those at
     * least year_other. With years 2010, 2015, 2018 and year_other "2015", def 0 gives
     * ["2010","2015"] and def 1 gives ["2015","2018"]. A year or year_other that Integer.parseInt
     * can't read throws NumberFormatException out of this method. No default label is added,
     * unlike loadMarques.
     */
    public static List<String> loadYear(List<Car> cars, Context c, int def, String year_other) {
        final List<String> years = new Vector<>();
        if (cars != null) {
            List<String> _years = new Vector<>();

            for (Car car : cars) {
                String year = car.getAnnee();

                //Skip years that are not defined
                if (year != null && !year.equals("") && !year.equals("null")
                    && !_years.contains(year)) {
                    //0 == - and 1 == +
                    if(def == 0 ) {
                        //MIN
                        if (Integer.parseInt(year) <= Integer.parseInt(year_other)) {
                            _years.add(year);
                        }
                    } else {
                        //MAX
                        if (Integer.parseInt(year) >= Integer.parseInt(year_other)) {
                            _years.add(year);
                        }
                    }
                }
            }

            for (String year : _years) {
                if (year != null) {
                    years.add(year);
                }
            }
        }

        // Strings sort in numeric order only while all years have the same number of digits, as
        // four-digit years do.
        Collections.sort(years);
        return years;
    }

}
