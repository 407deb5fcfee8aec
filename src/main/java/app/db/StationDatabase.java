/*
 * Stores radio stations in one SQLite table with four columns: name, icon id, rating and URL
 * address id. addStation inserts rows, updateRating changes the rating of rows matched by name,
 * and the two load methods read rows back by column position. Each method opens its own database
 * handle and closes it before returning. A version change drops the table and recreates it empty,
 * so stored ratings do not survive an upgrade.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.RadioStation;

import java.util.ArrayList;

public class StationDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "LatvianRadioStationsDataInfo.db";
    /**
     * Raising this number makes onUpgrade run on the next open, which drops the table and every
     * stored station and rating.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String TABLE_NAME = "stations";
    private static final String COLUMN_STATION_NAME = "station_name";
    private static final String COLUMN_RATING = "rating";
    private static final String COLUMN_URL_ADDRESS_ID = "url_address_id";
    private static final String COLUMN_STATION_ICON_ID = "icon_id";

    public StationDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here fixes the positions 0 to 3 that both load methods read. Reordering
        // columns breaks those reads. There is no key or unique constraint, so rows with the same
        // name can coexist.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
                + COLUMN_STATION_NAME + " TEXT," + COLUMN_STATION_ICON_ID + " INTEGER,"
                + COLUMN_RATING + " FLOAT," + COLUMN_URL_ADDRESS_ID + " INTEGER" + ")";

        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        // Create tables again
        onCreate(db);
    }

    /**
     * Returns every row in the order SQLite yields them. An empty table gives an empty list.
     */
    public ArrayList<RadioStation> loadStations() {
        ArrayList<RadioStation> stations = new ArrayList<>();

        String SELECT_STATEMENT = "SELECT * FROM " + TABLE_NAME;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(SELECT_STATEMENT, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    RadioStation stationInfo = new RadioStation();
                    // SELECT * returns columns in CREATE order: name at 0, icon at 1, rating at 2
                    // and URL id at 3.
                    stationInfo.stationName = cursor.getString(0);
                    stationInfo.iconId = cursor.getInt(1);
                    stationInfo.rating = cursor.getFloat(2);
                    stationInfo.urlAddressId = cursor.getInt(3);
                    stations.add(stationInfo);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();

        return stations;
    }

    /**
     * Runs the same full scan but keeps only rows whose rating is exactly 1. For example, a stored
     * 1.0 is kept, while 0.0 or 0.5 is skipped.
     */
    public ArrayList<RadioStation> loadRatedStations() {
        ArrayList<RadioStation> stations = new ArrayList<>();

        String SELECT_STATEMENT = "SELECT * FROM " + TABLE_NAME;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(SELECT_STATEMENT, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    RadioStation stationInfo = new RadioStation();
                    if (cursor.getFloat(2) == 1) {
                        stationInfo.stationName = cursor.getString(0);
                        stationInfo.iconId = cursor.getInt(1);
                        stationInfo.rating = cursor.getFloat(2);
                        stationInfo.urlAddressId = cursor.getInt(3);

                        stations.add(stationInfo);
                    }
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();

        return stations;
    }

    /**
     * Always inserts a new row. Adding the same name twice gives two rows, and both are then
     * changed by updateRating.
     */
    public void addStation(RadioStation stationInfo) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATION_NAME, stationInfo.stationName);
        values.put(COLUMN_STATION_ICON_ID, stationInfo.iconId);
        values.put(COLUMN_RATING, stationInfo.rating);
        values.put(COLUMN_URL_ADDRESS_ID, stationInfo.urlAddressId);
        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    /**
     * Every row whose name equals stationInfo.stationName gets the new rating. An unknown name
     * changes nothing and raises no error.
     */
    public void updateRating(RadioStation stationInfo) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_RATING, stationInfo.rating);
        // The name is bound as a selection argument rather than concatenated, so quotes in a
        // station name cannot break the statement.
        db.update(TABLE_NAME, values, COLUMN_STATION_NAME + "=?",
                new String[]{stationInfo.stationName});
        db.close();
    }
}
