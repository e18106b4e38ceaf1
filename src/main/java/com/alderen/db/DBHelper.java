/*
 * Defines the local SQLite schema of six tables and hands out one shared helper that creates,
 * opens and rebuilds it. Callers get the helper through getHelper. The Android open-helper
 * machinery then calls onCreate for a new file, onUpgrade when the stored version is below
 * DATABASE_VERSION, and onOpen on every open. Table and column names are public constants, so
 * other code can build queries from the same strings the CREATE statements use.
 */
package com.alderen.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * The two pro shop constants map to SQL names spelled PROSHOP without an underscore, so
     * queries must use these constants rather than retype the names.
     */
    public static final String TBL_RSVP = "TBL_RSVP";
    public static final String TBL_SIGN_UP_KEY = "TBL_SIGN_UP_KEY";
    public static final String TBL_PRO_SHOP_STUDENTS = "TBL_PROSHOP_STUDENTS";
    public static final String TBL_PRO_SHOP_ITEMS_WITH_STUDENTS = "TBL_PROSHOP_ITEM_WITH_STUDENTS";
    public static final String TBL_INVOICE_NUMBER = "TBL_INVOICE_NUMBER";
    public static final String TBL_LOCAL_PDF_FILES = "TBL_LOCAL_PDF_FILES";

    /**
     * Column of the invoice table; it is declared here with the table names, and
     * CREATE_TBL_INVOICE_NUMBER below uses it.
     */
    public static final String INVOICE_NUMBER = "invoice_number";

    /**
     * Created lazily by getHelper and then kept for the life of the process.
     */
    private static DBHelper instance;

    //Database version should be changed every time we modify schema.
    private static final int DATABASE_VERSION = 13;

    //Database Name
    private static final String DATABASE_NAME = "_db_com.alderen.jjTKD";

    /**
     * Synchronized so two threads calling at once cannot both see null and build separate helpers.
     * The context from the first caller is the one kept, and later contexts are ignored.
     */
    public static synchronized DBHelper getHelper(Context context) {

        if (instance == null) {
            instance = new DBHelper(context);
        }
        return instance;
    }

    /**
     * Private, so getHelper is the only way to get an instance; a null cursor factory means
     * SQLite's default cursors are used.
     */
    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    //To enable foreign key
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet; no table refers to another, so this
        // order has no effect.
        db.execSQL(CREATE_TBL_RSVP);
        db.execSQL(CREATE_TBL_SIGN_UP_DATA_KEY);
        db.execSQL(CREATE_TBL_PROSHOP_STUDENTS);
        db.execSQL(CREATE_TBL_INVOICE_NUMBER);
        db.execSQL(CREATE_TBL_PROSHOP_ITEMS_WITH_STUDENTS);
        db.execSQL(CREATE_TBL_LOCAL_PDF_FILES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade drops every table and recreates it, so all stored rows are lost; IF EXISTS
        // lets this run even when an older schema lacked some of these tables.
        db.execSQL("DROP TABLE IF EXISTS " + TBL_RSVP);
        db.execSQL("DROP TABLE IF EXISTS " + TBL_SIGN_UP_KEY);
        db.execSQL("DROP TABLE IF EXISTS " + TBL_PRO_SHOP_STUDENTS);
        db.execSQL("DROP TABLE IF EXISTS " + TBL_INVOICE_NUMBER);
        db.execSQL("DROP TABLE IF EXISTS " + TBL_PRO_SHOP_ITEMS_WITH_STUDENTS);
        db.execSQL("DROP TABLE IF EXISTS " + TBL_LOCAL_PDF_FILES);
        onCreate(db);
    }


    //=============================================================================
    //      RSVP TABLE DATA SECTION
    //=============================================================================

    //Table columns names
    public static String RSVP_ID = "id";
    /**
     * The value of RSVP_ID, "id", is also used as the primary-key column of the items, invoice and
     * PDF tables.
     */
    public static String RSVP_EVENT_KEY = "event_key";
    public static String RSVP_KEY = "rsvp_key";

    //Table Creation String
    public static String CREATE_TBL_RSVP = "CREATE TABLE " + TBL_RSVP + " ("
            + RSVP_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + RSVP_EVENT_KEY + " TEXT, "
            + RSVP_KEY + " TEXT)";


    //=============================================================================
    //      SIGN UP TABLE KEY DATA SECTION
    //=============================================================================

    //Table columns names
    public static String SIGN_UP_KEY = "sign_up_key";

    //Table Creation String
    public static String CREATE_TBL_SIGN_UP_DATA_KEY = "CREATE TABLE " + TBL_SIGN_UP_KEY + " ("
            + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + SIGN_UP_KEY + " VARCHAR(100))";


    //=============================================================================
    //      PRO SHOP TABLE DATA SECTION
    //=============================================================================

    //Table columns names
    public static String DEVICE_ID = "device_id";
    /**
     * Each items-with-students row repeats the full student fields instead of pointing to a
     * students row, so the two pro shop tables are independent.
     */
    public static String STUDENT_ID = "student_id";
    public static String FIRST_NAME = "first_name";
    public static String LAST_NAME = "last_name";
    public static String EMAIL = "email";
    /**
     * SQLite does not enforce VARCHAR lengths, so a phone longer than 14 characters is stored as
     * given.
     */
    public static String PHONE = "phone";
    public static String BELT = "belt";
    public static String ITEM_NAME = "item_name";
    public static String ITEM_DESC = "item_desc";
    public static String ITEM_ID = "item_id";
    /**
     * Declared DOUBLE, which SQLite gives REAL affinity, so prices are read back as floating-point
     * values.
     */
    public static String ITEM_PRICE = "item_price";
    public static String SIZE ="size";
    public static String SCHOOL_ID ="school_id";

    //Table Creation String
    public static String CREATE_TBL_PROSHOP_STUDENTS = "CREATE TABLE " + TBL_PRO_SHOP_STUDENTS + " ("
            + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + DEVICE_ID + " VARCHAR(255), "
            + STUDENT_ID + " VARCHAR(255), "
            + FIRST_NAME + " VARCHAR(100), "
            + LAST_NAME + " VARCHAR(100), "
            + EMAIL + " VARCHAR(100), "
            + PHONE + " VARCHAR(14), "
            + BELT + " VARCHAR(50), "
            + SIZE + " TEXT)";

    //Table Creation String
    public static String CREATE_TBL_PROSHOP_ITEMS_WITH_STUDENTS = "CREATE TABLE " + TBL_PRO_SHOP_ITEMS_WITH_STUDENTS + " ("
            + RSVP_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + SCHOOL_ID + " VARCHAR(255), "
            + DEVICE_ID + " VARCHAR(255), "
            + STUDENT_ID + " VARCHAR(255), "
            + FIRST_NAME + " VARCHAR(100), "
            + LAST_NAME + " VARCHAR(100), "
            + EMAIL + " VARCHAR(100), "
            + PHONE + " VARCHAR(14), "
            + BELT + " VARCHAR(50), "
            + SIZE + " TEXT, "
            + ITEM_NAME + " VARCHAR(255), "
            + ITEM_DESC + " VARCHAR(255), "
            + ITEM_ID + " VARCHAR(255), "
            + ITEM_PRICE + " DOUBLE)";

    //=============================================================================
    //      INVOICE NUMBER TABLE DATA SECTION
    //=============================================================================


    //Table Creation String
    public static String CREATE_TBL_INVOICE_NUMBER = "CREATE TABLE " + TBL_INVOICE_NUMBER + " ("
            + RSVP_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + INVOICE_NUMBER + " VARCHAR(255))";

    //=============================================================================
    //      LOCAL PDF FILES TABLE
    //=============================================================================


    //Table columns names
    public static String FILE_KEY = "file_key";
    /**
     * Neither PDF column is unique, so the same file key can be stored more than once.
     */
    public static String FILE_URL = "file_url";


    //Table Creation String
    public static String CREATE_TBL_LOCAL_PDF_FILES = "CREATE TABLE " + TBL_LOCAL_PDF_FILES + "("
            + RSVP_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + FILE_KEY + " VARCHAR(255), "
            + FILE_URL + " VARCHAR(255))";

}
