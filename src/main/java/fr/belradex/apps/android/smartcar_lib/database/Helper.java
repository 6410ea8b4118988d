/*
 * Defines the name and every column of the cars table, and lets SQLiteOpenHelper create the table
 * when the database file is first made and rebuild it when the version goes up. CarManager builds
 * all its queries from these public constants, so renaming a column here changes the SQL on both
 * sides. All columns except the autoincrement id are TEXT, so numbers such as price and mileage
 * are stored as text.
 */
package fr.belradex.apps.android.smartcar_lib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Helper extends SQLiteOpenHelper {
    /** Table name */
    public static final String TABLE_LIST_CARS = "list_cars";

    /**
     * Declared first in the create statement, which is why CarManager can read it as column 0.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TID = "tid";
    public static final String COLUMN_GARANTIE = "garantie";
    public static final String COLUMN_BOITE_VITESSE = "boite_vitesse";
    public static final String COLUMN_CARBURANT = "carburant";
    public static final String COLUMN_LANGUAGE = "language";
    public static final String COLUMN_MARQUE = "marque";
    public static final String COLUMN_CATEGORIE = "categorie";
    public static final String COLUMN_MODELE = "modele";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_BODY = "body";
    /**
     * nid is plain TEXT with no unique constraint; CarManager keeps one row per nid by checking
     * for it before each insert.
     */
    public static final String COLUMN_NID = "nid";
    public static final String COLUMN_KILOMETRAGE = "kilometrage";
    public static final String COLUMN_ANNEE = "annee";
    public static final String COLUMN_PRIX = "prix";
    public static final String COLUMN_REFERENCE = "reference";
    public static final String COLUMN_TERMID = "termid";
    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_NOUVEAUTE = "nouveaute";
    public static final String COLUMN_PRMAIN = "prmain";
    public static final String COLUMN_COUP_COEUR = "coup_coeur";
    public static final String COLUMN_VERSION = "version";
    public static final String COLUMN_IMAGE = "image";
    public static final String COLUMN_DATE_POST = "date_post";
    public static final String COLUMN_EQUIPEMENTS = "equipements";
    public static final String COLUMN_IMAGES = "images";
    public static final String COLUMN_PDIN = "puissance_din";
    public static final String COLUMN_PFISCALE = "puissance_fiscale";
    public static final String COLUMN_NBPORTE = "nbporte";
    public static final String COLUMN_FAVORI = "favori";

    /**
     * The column order here fixes the order of a query for all columns; only the first position
     * matters to CarManager, which reads id by index and every other column by name.
     */
    private static final String CREATE_TABLE_LIST_CARS = "CREATE TABLE " + TABLE_LIST_CARS + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_NID + " TEXT," + COLUMN_LANGUAGE + " TEXT," + COLUMN_UID
            + " TEXT," + COLUMN_TID + " TEXT," + COLUMN_TITLE + " TEXT," + COLUMN_BODY + " TEXT," + COLUMN_DATE_POST + " TEXT," + COLUMN_TERMID + " TEXT," + COLUMN_REFERENCE + " TEXT," + COLUMN_MODELE + " TEXT,"
            + COLUMN_KILOMETRAGE + " TEXT," + COLUMN_PRMAIN + " TEXT," + COLUMN_ANNEE + " TEXT," + COLUMN_GARANTIE + " TEXT," + COLUMN_PRIX + " TEXT," + COLUMN_NOUVEAUTE + " TEXT," + COLUMN_COUP_COEUR + " TEXT,"
            + COLUMN_IMAGE + " TEXT," + COLUMN_IMAGES + " TEXT," + COLUMN_BOITE_VITESSE + " TEXT," + COLUMN_CARBURANT + " TEXT," + COLUMN_EQUIPEMENTS + " TEXT," + COLUMN_CATEGORIE + " TEXT," + COLUMN_MARQUE + " TEXT,"
            + COLUMN_VERSION + " TEXT," + COLUMN_PFISCALE + " TEXT," + COLUMN_PDIN + " TEXT," + COLUMN_NBPORTE + " TEXT," + COLUMN_FAVORI + " TEXT)";

    public Helper(final Context context, final String database_name, final int version) {
        // Prefixes the file name with the app's package name, so package com.example.app and
        // "cars.db" give the file com.example.app_cars.db; a null factory means default cursors.
        super(context, context.getPackageName() + "_" + database_name, null, version);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, on the first request for a database
        // handle.
        db.execSQL(CREATE_TABLE_LIST_CARS);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Any version increase drops the table with all stored cars and favorite flags, then
        // recreates it empty; no data is carried over.
        db.execSQL("Drop table if exists " + TABLE_LIST_CARS);
        onCreate(db);
    }
}
