/*
 * Stores Car objects in a single SQLite table and reads them back, mapping each Car field to a
 * column named by Helper and joining array fields into one string with CarUtil. A CarManager owns
 * one Helper and keeps the SQLiteDatabase it hands out in a field that every query method uses. So
 * openDatabase must be called before any other method, and closeDatabase ends that use until the
 * next open. Writes are keyed on the nid column: insertCar updates a row with the same nid rather
 * than adding a second one, and updateCarFavori and deleteCar also select rows by nid. The read
 * methods either rebuild full Car objects or reduce the price and mileage columns to a single
 * number.
 */
package fr.belradex.apps.android.smartcar_lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.belradex.apps.android.smartcar_lib.object.Car;
import fr.belradex.apps.android.smartcar_lib.utils.CarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Manage all queries on the cars table.
 */
public class CarManager {
    /**
     * Opens the cars database file; kept for the object's lifetime so closeDatabase can close what
     * openDatabase obtained.
     */
    private final Helper helper;
    /**
     * Handle shared by all query methods; null until openDatabase runs, and still set but closed
     * after closeDatabase.
     */
    private SQLiteDatabase database;

    /**
     * db_version goes to SQLiteOpenHelper; raising it makes Helper drop and recreate the table on
     * the next open, losing every stored car.
     */
    public CarManager(final Context context, final int db_version) {
        helper = new Helper(context, "cars.db", db_version);
    }

    public void openDatabase() {
        // Reuses the handle while it is still open, so repeated calls don't reopen; after
        // closeDatabase the isOpen check fails and a fresh writable handle is taken.
        if (database == null || !database.isOpen()) {
            database = helper.getWritableDatabase();
        }
    }

    public void closeDatabase() {
        if (database != null && database.isOpen()) {
            // Closes through the helper, which closes the database it handed out; the field stays
            // non-null, which is why openDatabase also checks isOpen.
            helper.close();
        }
    }

    /**
     * To know if the cars table holds any row.
     *
     * @return true if the table is not empty
     */
    public boolean isTableCreated() {
        final boolean isCreated;
        // The result follows the row count, not the table's existence: zero rows gives false, one
        // or more gives true.
        if (isEmpty(database, Helper.TABLE_LIST_CARS)) {
            isCreated = false;
        } else {
            isCreated = true;
        }
        return isCreated;
    }

    /**
     * To know if table is empty
     *
     * @param db
     * @param tableName
     * @return isEmpty
     */
    private boolean isEmpty(final SQLiteDatabase db, final String tableName) {
        boolean isEmpty = true;

        Cursor cursor = null;
        try {
            // count(*) always yields exactly one row, so moveToFirst succeeds even on an empty
            // table and column 0 holds the count; tableName is concatenated into the SQL, so it
            // must be a known table name such as Helper.TABLE_LIST_CARS.
            cursor = db.rawQuery("select count(*) from " + tableName, null);

            if (cursor != null) {
                cursor.moveToFirst();

                final int count = cursor.getInt(0);
                if (count > 0) {
                    isEmpty = false;
                }
            }
        } finally {
            // The cursor is closed on both the normal and the exception path.
            if (cursor != null) {
                cursor.close();
            }
        }

        return isEmpty;
    }

    /**
     * Insert a car, or update it if its nid is already stored.
     */
    public void insertCar(final Car car) {

        // This cursor is used only for its row count, which decides between insert and update
        // below; it is closed at the end of the method.
        final Cursor cursor = database.query(Helper.TABLE_LIST_CARS, null, Helper.COLUMN_NID + " = ?",
                new String[] { car.getNid() }, null, null, null);

        // Create a new map of values, where column names are the keys
        final ContentValues cv = new ContentValues();
        cv.put(Helper.COLUMN_TID, car.getTid());
        cv.put(Helper.COLUMN_GARANTIE, car.getGarantie());
        cv.put(Helper.COLUMN_BOITE_VITESSE, car.getBoite_vitesse());
        cv.put(Helper.COLUMN_CARBURANT, car.getCarburant());
        cv.put(Helper.COLUMN_LANGUAGE, car.getLanguage());
        cv.put(Helper.COLUMN_MARQUE, car.getMarque());
        cv.put(Helper.COLUMN_CATEGORIE, car.getCategorie());
        cv.put(Helper.COLUMN_MODELE, car.getModele());
        cv.put(Helper.COLUMN_TITLE, car.getTitle());
        cv.put(Helper.COLUMN_BODY, car.getBody());
        cv.put(Helper.COLUMN_NID, car.getNid());
        cv.put(Helper.COLUMN_KILOMETRAGE, car.getKilometrage());
        cv.put(Helper.COLUMN_ANNEE, car.getAnnee());
        cv.put(Helper.COLUMN_PRIX, car.getPrix());
        cv.put(Helper.COLUMN_REFERENCE, car.getReference());
        cv.put(Helper.COLUMN_TERMID, car.getTermid());
        cv.put(Helper.COLUMN_UID, car.getUid());
        cv.put(Helper.COLUMN_NOUVEAUTE, car.getNouveaute());
        cv.put(Helper.COLUMN_PRMAIN, car.getPrmain());
        cv.put(Helper.COLUMN_COUP_COEUR, car.getCoupCoeur());
        cv.put(Helper.COLUMN_VERSION, car.getVersion());
        cv.put(Helper.COLUMN_IMAGE, car.getImage());
        cv.put(Helper.COLUMN_DATE_POST, car.getDate_post());
        cv.put(Helper.COLUMN_PDIN, car.getPuidin());
        cv.put(Helper.COLUMN_PFISCALE, car.getPuifiscal());
        cv.put(Helper.COLUMN_NBPORTE, car.getNbporte());

        // Array fields are stored as one joined string; when an array is null its column is left
        // out of cv, so an update keeps the stored value and an insert leaves the column NULL.
        final String[] equipements = car.getEquipements();

        if (equipements != null) {
            cv.put(Helper.COLUMN_EQUIPEMENTS, CarUtil.arrayToString(equipements));
        }

        final String[] images = car.getImages();

        if (images != null) {
            cv.put(Helper.COLUMN_IMAGES, CarUtil.arrayToString(images));
        }


        // Insert the new row, or update the existing one
        if (cursor.getCount() == 0) {
            // The favorite flag is written only when the row is new, so inserting a car again from
            // fresh data keeps any flag already set on the stored row.
            cv.put(Helper.COLUMN_FAVORI, car.isFavori());

            database.insert(Helper.TABLE_LIST_CARS, null, cv);
        } else {
            database.update(Helper.TABLE_LIST_CARS, cv, Helper.COLUMN_NID + " = ?", new String[] { car.getNid() });
        }

        cursor.close();
    }

    /**
     * Update Favori Flag of a car
     */
    public void updateCarFavori(final String id, final String favori_flag) {
        final ContentValues cv = new ContentValues();
        cv.put(Helper.COLUMN_FAVORI, favori_flag);

        // Matches by nid, not by the id primary key; an unknown nid updates nothing.
        database.update(Helper.TABLE_LIST_CARS, cv, Helper.COLUMN_NID + " = ?", new String[] { id });
    }

    /**
     * Delete car
     *
     * @param id
     */
    public void deleteCar(final List<String> id) {
        // Returning early keeps the substring below from running on an empty string, where length
        // minus 3 would be negative.
        if (id.isEmpty()) {
            return;
        }
        final String[] ids = id.toArray(new String[] {});
        String where = "";
        // Adds one "nid = ? OR " term per id so the placeholders line up one-to-one with the ids
        // array.
        for (final String s : id) {
            where += Helper.COLUMN_NID + " = ? OR ";
        }
        // test only gathers the ids for the log line and does not affect the delete.
        String test = "";
        for (final String st : ids) {
            test += st + " , ";
        }
        where = where.substring(0, where.length() - 3);
        Log.i("TAGELETE", "test:: " + where + " // " + test);
        // A duplicate id just repeats a term; an id with no matching row deletes nothing.
        database.delete(Helper.TABLE_LIST_CARS, where, ids);
    }

    /**
     * Get a list of all cars.
     */
    public List<Car> getCars() {
        Cursor cursor = null;
        List<Car> cars;

        try {
            // Null columns return every column in table order, so index 0 is the id primary key
            // read below.
            cursor = database.query(Helper.TABLE_LIST_CARS, null, null, null, null, null, null);

            // On an empty table moveToFirst finds no row and isAfterLast is already true, so the
            // loop is skipped and an empty list is returned.
            cursor.moveToFirst();
            cars = new ArrayList<Car>(cursor.getCount());

            while (!cursor.isAfterLast()) {
                // Column 0 is id because Helper creates it as the first column.
                final long id = cursor.getLong(0);

                final Car car = new Car();
                car.setId(id);
                // The other columns are looked up by name, so this mapping does not depend on the
                // order in which Helper declares them.
                car.setTid(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_TID)));
                car.setGarantie(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_GARANTIE)));
                car.setBoite_vitesse(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_BOITE_VITESSE)));
                car.setCarburant(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_CARBURANT)));
                car.setLanguage(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_LANGUAGE)));
                car.setMarque(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_MARQUE)));
                car.setCategorie(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_CATEGORIE)));
                car.setModele(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_MODELE)));
                car.setTitle(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_TITLE)));
                car.setBody(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_BODY)));
                car.setNid(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_NID)));
                car.setKilometrage(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_KILOMETRAGE)));
                car.setAnnee(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_ANNEE)));
                car.setPrix(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_PRIX)));
                car.setReference(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_REFERENCE)));
                car.setTermid(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_TERMID)));
                car.setUid(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_UID)));
                car.setNouveaute(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_NOUVEAUTE)));
                car.setPrmain(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_PRMAIN)));
                car.setCoupCoeur(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_COUP_COEUR)));
                car.setDate_post(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_DATE_POST)));
                car.setImage(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_IMAGE)));
                car.setVersion(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_VERSION)));
                car.setPuidin(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_PDIN)));
                car.setPuifiscal(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_PFISCALE)));
                car.setNbporte(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_NBPORTE)));
                car.setFavori(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_FAVORI)));

                // A NULL column is left unset on the Car rather than split, matching insertCar,
                // which skips null arrays.
                final String equipements_string = cursor.getString(cursor.getColumnIndex(Helper.COLUMN_EQUIPEMENTS));

                if (equipements_string != null) {
                    final String[] equipements = CarUtil.split(equipements_string);
                    car.setEquipements(equipements);
                }

                final String images_string = cursor.getString(cursor.getColumnIndex(Helper.COLUMN_IMAGES));

                if (images_string != null) {
                    final String[] images = CarUtil.split(images_string);
                    car.setImages(images);
                }
                cars.add(car);
                cursor.moveToNext();
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return cars;
    }

    /**
     * Delete all cars.
     */
    public void deleteTable() {
        // Removes every row but keeps the table, so later inserts work without recreating it; with
        // AUTOINCREMENT the id counter is not reset.
        database.delete(Helper.TABLE_LIST_CARS, null, null);
    }

    /**
     * Find the max price of all cars
     */
    public int getPriceMax() {
        int pricemax = 0;
        // Only the prix column is fetched and scanned in Java; starting at 0 means an empty table,
        // or one whose values are all 0 or less, gives 0.
        final Cursor cursor = database.query(Helper.TABLE_LIST_CARS, new String[] { Helper.COLUMN_PRIX }, null, null, null, null, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            // prix is a TEXT column, so getInt relies on SQLite converting the stored text to a
            // number; a stored "15000" gives 15000.
            final int p = cursor.getInt(cursor.getColumnIndex(Helper.COLUMN_PRIX));

            if (p > pricemax) {
                pricemax = p;
            }

            cursor.moveToNext();
        }

        cursor.close();

        return pricemax;
    }

    /**
     * Find the max kilometer of all cars
     */
    public int getKiloMax() {
        int kilomax = 0;
        // Same scan as getPriceMax over kilometrage: rows holding 12000, 85000 and 40000 give
        // 85000, and an empty table gives 0.
        final Cursor cursor = database.query(Helper.TABLE_LIST_CARS, new String[] { Helper.COLUMN_KILOMETRAGE }, null, null, null, null, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            final int k = cursor.getInt(cursor.getColumnIndex(Helper.COLUMN_KILOMETRAGE));

            if (k > kilomax) {
                kilomax = k;
            }

            cursor.moveToNext();
        }

        cursor.close();

        return kilomax;
    }

    /**
     * Get coup coeur cars
     */
    public List<Car> getCCCars() {
        Cursor cursor = null;
        List<Car> cars;

        try {
            // The filter compares the stored text to 'oui' exactly, so other spellings or letter
            // case don't match; the row mapping below repeats getCars.
            cursor = database.query(Helper.TABLE_LIST_CARS, null, Helper.COLUMN_COUP_COEUR + " = 'oui'", null, null, null, null);

            cursor.moveToFirst();
            cars = new ArrayList<Car>(cursor.getCount());

            while (!cursor.isAfterLast()) {
                final long id = cursor.getLong(0);

                final Car car = new Car();
                car.setId(id);
                car.setTid(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_TID)));
                car.setGarantie(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_GARANTIE)));
                car.setBoite_vitesse(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_BOITE_VITESSE)));
                car.setCarburant(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_CARBURANT)));
                car.setLanguage(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_LANGUAGE)));
                car.setMarque(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_MARQUE)));
                car.setCategorie(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_CATEGORIE)));
                car.setModele(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_MODELE)));
                car.setTitle(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_TITLE)));
                car.setBody(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_BODY)));
                car.setNid(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_NID)));
                car.setKilometrage(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_KILOMETRAGE)));
                car.setAnnee(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_ANNEE)));
                car.setPrix(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_PRIX)));
                car.setReference(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_REFERENCE)));
                car.setTermid(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_TERMID)));
                car.setUid(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_UID)));
                car.setNouveaute(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_NOUVEAUTE)));
                car.setPrmain(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_PRMAIN)));
                car.setCoupCoeur(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_COUP_COEUR)));
                car.setDate_post(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_DATE_POST)));
                car.setImage(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_IMAGE)));
                car.setVersion(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_VERSION)));
                car.setPuidin(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_PDIN)));
                car.setPuifiscal(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_PFISCALE)));
                car.setNbporte(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_NBPORTE)));
                car.setFavori(cursor.getString(cursor.getColumnIndex(Helper.COLUMN_FAVORI)));

                final String equipements_string = cursor.getString(cursor.getColumnIndex(Helper.COLUMN_EQUIPEMENTS));

                if (equipements_string != null) {
                    final String[] equipements = CarUtil.split(equipements_string);
                    car.setEquipements(equipements);
                }

                final String images_string = cursor.getString(cursor.getColumnIndex(Helper.COLUMN_IMAGES));

                if (images_string != null) {
                    final String[] images = CarUtil.split(images_string);
                    car.setImages(images);
                }
                cars.add(car);
                cursor.moveToNext();
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return cars;
    }

    /**
     * Find the min price of all cars
     */
    public int getPriceMin() {
        // min() makes SQLite return exactly one row even for an empty table, so moveToFirst always
        // lands on a row; on an empty table that row holds NULL.
        final Cursor cursor = database.query(Helper.TABLE_LIST_CARS, new String[] { "min(" + Helper.COLUMN_PRIX + ")" }, null, null, null, null, null);

        cursor.moveToFirst();

        final int pricemin = cursor.getInt(0);

        cursor.close();

        return pricemin;
    }

    /**
     * Find the min kilometer of all cars
     */
    public int getKiloMin() {
        // Same single-row min query as getPriceMin, over kilometrage.
        final Cursor cursor = database.query(Helper.TABLE_LIST_CARS, new String[] { "min(" + Helper.COLUMN_KILOMETRAGE + ")" }, null, null, null, null, null);

        cursor.moveToFirst();

        final int kilomin = cursor.getInt(0);

        cursor.close();

        return kilomin;
    }
}
