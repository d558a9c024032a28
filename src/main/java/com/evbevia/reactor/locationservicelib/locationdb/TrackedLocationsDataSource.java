/*
 * Stores JSON text records in one SQLite table, each under a generated id and tagged with an
 * integer batch id, and hands them back as JSONObject or JSONArray values. The constructor builds
 * the helper and then the table and column names; open() must be called before any data method,
 * since the database field is only set there. Subclasses can override initDBHelper and
 * initProperties to point the same logic at another helper, table or columns. Most read methods
 * log failures and return null, an empty array or -1 instead of throwing, while bulkInsert and the
 * deletes let exceptions propagate.
 */
package com.evbevia.reactor.locationservicelib.locationdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackedLocationsDataSource {
    private static final String TAG = "TrackedLocationsDataSource";

    // Database fields
    private SQLiteDatabase database;
    /**
     * These protected fields are filled by the overridable init methods, so a subclass decides the
     * helper and the names.
     */
    protected SQLiteOpenHelper dbHelper;
    protected String tableLocation;
    protected String columnBatchId;
    protected String columnTrackedLocationId;
    protected String columnTrackedLocationJson;
    /**
     * The order is id, batch, JSON; cursorToJSONObject reads index 2, so the JSON column must stay
     * third.
     */
    private String[] allColumns;

    public TrackedLocationsDataSource(Context context) {
        super();

        // Both init calls run from this constructor, so a subclass override runs before that
        // subclass's own field initializers and sees its fields at default values.
        initDBHelper(context);
        initProperties();
        // Column names are only known after initProperties() has run
        allColumns = new String[] {columnTrackedLocationId, columnBatchId, columnTrackedLocationJson};
    }

    protected void initDBHelper(Context context){
        this.dbHelper = new TrackedLocationsDBHelper(context);
    }

    protected void initProperties(){
        this.tableLocation = "tracked_locations";

        this.columnBatchId = "batch_id";
        this.columnTrackedLocationId = "_id";
        this.columnTrackedLocationJson = "tracked_location_json";
    }

    /**
     * Every data method dereferences the database field, so calling any of them before this throws
     * a NullPointerException.
     */
    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Closing the helper closes the database it opened, so open() has to be called again before
     * further use.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Inserts the text, then reads the row back by its new id and parses it; a failed insert gives
     * null, and a failed read-back or parse also gives null even though the row stays stored.
     */
    public JSONObject createTrackedLocation(String trackedLocationJson, int batchId) {
        long start = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(columnBatchId, batchId);
        values.put(columnTrackedLocationJson, trackedLocationJson);

        long insertId;
        try {
            insertId = database.insertOrThrow(tableLocation, null, values);
        } catch (SQLException e) {
            Log.d(TAG, "Could not insert tracked location.");
            e.printStackTrace();
            return null;
        }

        JSONObject trackedLocation = null;
        Cursor cursor = null;

        try {
            // The selection is built from the long id rather than a bound argument, e.g. "_id =
            // 42".
            cursor = database.query(tableLocation, allColumns, columnTrackedLocationId + " = " + insertId, null, null, null, null);
            cursor.moveToFirst();
            trackedLocation = cursorToJSONObject(cursor);
        } catch (Exception e) {
            Log.d(TAG, "Could not insert tracked location.");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        long stop = System.currentTimeMillis();
        Log.d(TAG, "Inserted tracked location in: " + (stop-start) + "ms.");
        return trackedLocation;
    }

    /**
     * Same steps as createTrackedLocation, storing the trigger event text in the same JSON column
     * under the given batch.
     */
    public JSONObject createTriggerEventJsonWithDictionary(String triggerEventJson, int batchId) {
        long start = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(columnBatchId, batchId);
        values.put(columnTrackedLocationJson, triggerEventJson);

        long insertId;
        try {
            insertId = database.insertOrThrow(tableLocation, null, values);
        } catch (SQLException e) {
            Log.d(TAG, "Could not insert tracked location.");
            e.printStackTrace();
            return null;
        }

        JSONObject trackedLocation = null;
        Cursor cursor = null;

        try {
            cursor = database.query(tableLocation, allColumns, columnTrackedLocationId + " = " + insertId, null, null, null, null);
            cursor.moveToFirst();
            trackedLocation = cursorToJSONObject(cursor);
        } catch (Exception e) {
            Log.d(TAG, "Could not insert tracked location.");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        long stop = System.currentTimeMillis();
        Log.d(TAG, "Inserted tracked location in: " + (stop-start) + "ms.");
        return trackedLocation;
    }

    /**
     * All rows go in one transaction. A row that insert() rejects returns -1 and the loop
     * continues, but any exception, such as a null list element, skips setTransactionSuccessful,
     * so endTransaction rolls back every row and the exception propagates. An empty list commits
     * nothing.
     */
    public void bulkInsert(int batchId, List<JSONObject> trackedLocations) {
        long start = System.currentTimeMillis();

        database.beginTransaction();
        try {
            for(JSONObject trackedLocation : trackedLocations){
                ContentValues values = new ContentValues();
                values.put(columnBatchId, batchId);
                values.put(columnTrackedLocationJson, trackedLocation.toString());
                database.insert(tableLocation, null, values);
            }
            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();
        }

        long stop = System.currentTimeMillis();
        Log.d(TAG, "Bulk inserted tracked location in: " + (stop-start) + "ms.");
    }

    public void deleteTrackedLocation(int trackedLocationId) {
        database.delete(tableLocation, columnTrackedLocationId + " = " + trackedLocationId, null);
    }

    /**
     * The batch id is passed as a bound "?" argument. If an exception occurs partway through, the
     * rows collected so far are still returned.
     */
    public JSONArray getAllTrackedLocations(String batchId) {
        long start = System.currentTimeMillis();
        JSONArray trackedLocations = new JSONArray();
        Cursor cursor = null;

        try {
            cursor = database.query(tableLocation, allColumns, columnBatchId + " = ?", new String[] {String.valueOf(batchId)}, null, null, null);
            // With no matching rows, moveToFirst fails and isAfterLast is already true, so the
            // loop is skipped and an empty array is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                JSONObject trackedLocation = cursorToJSONObject(cursor);
                trackedLocations.put(trackedLocation);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Log.d(TAG, "Could not get all tracked locations for batch.");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        long stop = System.currentTimeMillis();
        Log.d(TAG, "Got all tracked locations in: " + (stop-start) + "ms.");
        return trackedLocations;
    }

    /**
     * Returns the number of rows removed, which is 0 when the batch has none.
     */
    public int deleteAllTrackedLocations(String batchId) {
        int deleted = database.delete(tableLocation, columnBatchId + " = ?", new String[] {String.valueOf(batchId)});
        Log.d(TAG, "Deleted batch with id: " + batchId + ". Tracked locations deleted: " + deleted);
        return deleted;
    }

    /**
     * Counts by fetching every matching row and taking the cursor size, and returns -1 on error;
     * the return value is computed before the finally block closes the cursor.
     */
    public int getTrackedLocationsCount(String batchId) {
        Cursor cursor = null;

        try {
            cursor = database.query(tableLocation, allColumns, columnBatchId + " = ?", new String[] {String.valueOf(batchId)}, null, null, null);
            return cursor.getCount();
        } catch (Exception e) {
            Log.d(TAG, "Could not get tracked locations count for batch.");
            e.printStackTrace();
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * With no where clause, every row in the table is removed, whatever its batch.
     */
    public void deleteAllTrackedLocations() {
        int deleted = database.delete(tableLocation, null, null);;
        Log.d(TAG, "Deleted all tracked locations. Tracked locations deleted: " + deleted);
    }

    /**
     * Expects the cursor to be positioned on a row; reading an empty cursor throws, which the
     * callers catch. Text that is not valid JSON is logged and yields null.
     */
    private JSONObject cursorToJSONObject(Cursor cursor) {
        JSONObject trackedLocation = null;

        try {
            trackedLocation = new JSONObject(cursor.getString(2));
        } catch (JSONException e) {
            Log.w(TAG, "Could not convert cursor to json.");
            e.printStackTrace();
        }

        return trackedLocation;
    }

    /**
     * count(*) always yields one row, so column 0 of the first row holds the total; -1 signals a
     * failure.
     */
    public int getTrackedLocationsCount() {
        String countQuery = "select count(*) from " + tableLocation;
        Cursor cursor = null;

        try {
            cursor = database.rawQuery(countQuery, null);
            cursor.moveToFirst();
            return cursor.getInt(0);
        } catch (Exception e) {
            Log.d(TAG, "Could not get tracked locations count.");
            e.printStackTrace();
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
