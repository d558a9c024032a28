package com.evbevia.reactor.locationservicelib.locationdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database of the location service. It holds two tables of the same shape: the tracked
 * locations of TrackedLocationsDataSource and the trigger events of TriggerEventsDataSource, each
 * row one JSON object in the batch it is sent with.
 */
public class TrackedLocationsDBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "trackedlocations.db";
    private static final int DATABASE_VERSION = 1;

    private static final String CREATE_TRACKED_LOCATIONS = "create table tracked_locations ("
            + "_id integer primary key autoincrement, "
            + "batch_id integer not null, "
            + "tracked_location_json text not null)";

    private static final String CREATE_TRIGGER_EVENTS = "create table trigger_events ("
            + "_id integer primary key autoincrement, "
            + "batch_id integer not null, "
            + "trigger_event_json text not null)";

    public TrackedLocationsDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TRACKED_LOCATIONS);
        db.execSQL(CREATE_TRIGGER_EVENTS);
    }

    /**
     * The rows are only waiting to be sent, so an older schema is dropped and created again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists tracked_locations");
        db.execSQL("drop table if exists trigger_events");
        onCreate(db);
    }
}
