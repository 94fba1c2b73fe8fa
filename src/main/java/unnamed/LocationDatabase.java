/*
 * An SQLiteOpenHelper over two tables: Cities holds one row per saved city, with its weather as
 * Gson JSON, and CityNames holds the city list that search suggestions are read from. CityNames
 * can be rebuilt through dropTable, createCityNamesTable and insertCityName, and callers can wrap
 * that work in beginTransaction, setTransactionSuccessful and endTransaction. All of these reach
 * the same open database that getWritableDatabase returns.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The saved cities, with their last weather as JSON, and the city names that the search suggests.
 */
public class LocationDatabase extends SQLiteOpenHelper {

    private static final String CITIES = "Cities";
    private static final String CITY_NAMES = "CityNames";
    /**
     * IF NOT EXISTS lets createCityNamesTable run this statement again without failing when the
     * table is already there.
     */
    private static final String CREATE_CITY_NAMES = "CREATE TABLE IF NOT EXISTS " + CITY_NAMES
            + " (city TEXT, region TEXT, lat TEXT, lng TEXT)";
    private final Gson gson = new Gson();

    public LocationDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids start at 1 and are never reused, so an id of 0 or -1 never names a
        // stored city.
        db.execSQL("CREATE TABLE " + CITIES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                + "lat REAL, lng REAL, lastUpdated INTEGER, data TEXT)");
        db.execSQL(CREATE_CITY_NAMES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<CityWrapper> getAllCities() {
        ArrayList<CityWrapper> cities = new ArrayList<CityWrapper>();
        // ORDER BY id returns the cities in the order they were first inserted.
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT id, name, lat, lng, lastUpdated, data FROM " + CITIES + " ORDER BY id", null);
        while (c.moveToNext()) {
            CityWrapper city = new CityWrapper();
            city.id = c.getLong(0);
            city.name = c.getString(1);
            city.lat = c.getDouble(2);
            city.lng = c.getDouble(3);
            city.lastUpdated = c.getLong(4);
            // A NULL data column gives null data here.
            city.data = gson.fromJson(c.getString(5), CityWrapper.Data.class);
            cities.add(city);
        }
        c.close();
        return cities;
    }

    /** Updates the stored city with this city's id, or inserts it as a new one and sets its id. */
    public boolean saveCity(CityWrapper city) {
        ContentValues values = new ContentValues();
        values.put("name", city.name);
        values.put("lat", city.lat);
        values.put("lng", city.lng);
        values.put("lastUpdated", city.lastUpdated);
        values.put("data", gson.toJson(city.data));
        SQLiteDatabase db = getWritableDatabase();
        // Worked example: a new city has id 0, so the update matches no row and returns 0. The
        // insert then runs and its row id, say 3, is written into city.id, so the next save of
        // that object updates row 3.
        if (db.update(CITIES, values, "id = ?", new String[] {String.valueOf(city.id)}) > 0) return true;
        city.id = db.insert(CITIES, null, values);
        // insert returns -1 on failure; false then means nothing was stored, and city.id is left
        // at -1.
        return city.id != -1;
    }

    public void dropTable(String table) {
        getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + table);
    }

    /**
     * Paired with dropTable's IF EXISTS, so the names table can be rebuilt whether or not it
     * exists.
     */
    public void createCityNamesTable() {
        getWritableDatabase().execSQL(CREATE_CITY_NAMES);
    }

    /** Stores one line of the city list: city, region, lat, lng. */
    public void insertCityName(String[] fields) {
        // fields must hold exactly four values in column order. They are bound as parameters, so
        // quotes in names need no escaping.
        getWritableDatabase().execSQL("INSERT INTO " + CITY_NAMES + " (city, region, lat, lng) VALUES (?, ?, ?, ?)",
                fields);
    }

    public int getCityNameCount() {
        Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + CITY_NAMES, null);
        // COUNT(*) always returns one row, so moveToFirst always finds it.
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    /** The entries "city|region|lat|lng" whose city starts with the given text, in the list's order. */
    public ArrayList<String> getCityEntries(String start) {
        ArrayList<String> entries = new ArrayList<String>();
        Cursor c = getReadableDatabase().rawQuery("SELECT city, region, lat, lng FROM " + CITY_NAMES
                + " WHERE city LIKE ? ORDER BY rowid", new String[] {start + "%"});
        while (c.moveToNext()) {
            // A NULL column appears as the text "null" in the joined entry.
            entries.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3));
        }
        c.close();
        return entries;
    }

    /**
     * Standard order: beginTransaction, the writes, setTransactionSuccessful, then endTransaction.
     * Without the success call, endTransaction rolls every write back.
     */
    public void beginTransaction() {
        getWritableDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        getWritableDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        getWritableDatabase().endTransaction();
    }
}
