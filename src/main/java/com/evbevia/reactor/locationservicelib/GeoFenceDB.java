/*
 * Reads and writes the geo-fences of one survey, stored in the table "survey" plus the survey id
 * inside an SQLite file from a resource file store. The constructor opens the database, and the
 * query and update methods use it until destroyDb closes it. getNearbyGeoFences and getFences turn
 * rows into GeoFence objects by column position. The nearby search also appends the fence whose
 * edge is closest to the user. Column names and conditions are joined into SQL text, while values
 * are bound as parameters.
 */
package com.evbevia.reactor.locationservicelib;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.util.Log;

import com.dorvovik.Console;
import com.dorvovik.ResourceFileStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedList;
import java.util.List;

public class GeoFenceDB {

    private String dbName;
    private SQLiteDatabase dataBase;
    private String surveyId;
    /**
     * Kept with surveyId so that checkIfSame can tell whether this instance already serves a given
     * survey and resource file.
     */
    private String usingResourceFileWithId;

    /**
     * Opens the file with flags 0, which is SQLiteDatabase.OPEN_READWRITE. It throws
     * FileNotFoundException when the file is missing, and DBException if the database is not open
     * afterwards. The fields are set only on success.
     */
    public GeoFenceDB(String surveyId, String resourceFileID) throws FileNotFoundException, DBException {

        File resourceFile = ResourceFileStore.getResourceFile(resourceFileID);
        if(!resourceFile.exists()){
            throw new FileNotFoundException("There is no resource file with the id "+resourceFileID);
        }
        dataBase = SQLiteDatabase.openDatabase(resourceFile.getPath(),null,0);
        if (dataBase.isOpen()){
            this.surveyId = surveyId;
            this.dbName = "survey" + surveyId;
            this.usingResourceFileWithId = resourceFileID;
        } else {
            throw new DBException("There is no resource file with the id "+resourceFileID);
        }
    }

    /**
     * Returns null both when no row has this id and when the query fails, so a stored NULL cannot
     * be told apart from a missing row.
     */
    public String getString(long id, String column){

        Cursor c = simpleQuery(id, column);
        if(c!=null){
            String storedStr = c.getString(0);
            c.close();
            return storedStr;
        }
        return null;
    }

    /**
     * Returns 0 for a missing row or a failed query, the same as a stored 0.
     */
    public long getLong(long id, String column) {

        Cursor c = simpleQuery(id, column);
        if(c!=null){
            long storedStr = c.getLong(0);
            c.close();
            return storedStr;
        }
        return 0;
    }

    /**
     * Returns a cursor already moved to the first matching row, or null; the caller must close a
     * non-null cursor. The id is bound as a parameter, but the column name is placed in the SQL
     * text.
     */
    private Cursor simpleQuery(long id, String column) {

        // Square brackets quote the column name for SQLite, so names with spaces or reserved words
        // still work here, though not in the update methods.
        String query = "SELECT [" + column + "] FROM " + dbName + " WHERE id=?";
        Cursor c = null;
        
        try {
            c = dataBase.rawQuery(query, new String[] { String.valueOf(id) });
        } catch (SQLiteException e) {
            Console.println("Could not do query", e);
            return null;
        }
        if (c.moveToNext()) {
            return c;
        } else {
            c.close();
            return null;
        }
    }

    /**
     * The column name goes into the SQL unquoted, so it must be a plain valid identifier.
     */
    public void updateFence(long id, String column, String value){
        String query = "UPDATE "+dbName+" SET "+column+"=? WHERE id=?";
        dataBase.execSQL(query,new String[]{value,String.valueOf(id)});
    }

    public void updateAllFences(String column, String value){
        String query = "UPDATE "+dbName+" SET "+column+"=?";
        dataBase.execSQL(query,new String[]{value});
    }

    /**
     * columns and values must have the same length and order. For example,
     * {"entered","entry_time"} with id 7 builds "UPDATE surveyX SET entered=?, entry_time=? WHERE
     * id=7".
     */
    public void updateFence(long id, String[] columns, String[] values){
        StringBuilder sBuilder = new StringBuilder();
        boolean first = true;
        for(String column : columns){
            if(!first){
                sBuilder.append(", ");
            } else {
                first = false;
            }
            sBuilder.append(column);
            sBuilder.append("=?");
        }
        String query = "UPDATE "+dbName+" SET "+sBuilder.toString()+" WHERE id="+id;
        dataBase.execSQL(query,values);
    }
    
    /**
     * The condition is pasted after WHERE as written. The values bind only the SET placeholders,
     * so the condition must contain no "?".
     */
    public void updateFences(String[] columns, String[] values, String condition){
        StringBuilder sBuilder = new StringBuilder();
        boolean first = true;
        for(String column : columns){
            if(!first){
                sBuilder.append(", ");
            } else {
                first = false;
            }
            sBuilder.append(column);
            sBuilder.append("=?");
        }
        String query = "UPDATE "+dbName+" SET "+sBuilder.toString()+" WHERE "+condition;
        dataBase.execSQL(query,values);
    }
    
    /**
     * Always returns true. After this call, every query method fails because the database is
     * closed.
     */
    public boolean destroyDb(){
        if(dataBase != null){
            dataBase.close();
        }
        return true;
    }
    
    String getName(){
        return dbName;
    }
    
    String getSurveyId(){
        return surveyId;
    }
    
    /**
     * True only when both the resource file id and the survey id match the ones given to the
     * constructor.
     */
    boolean checkIfSame(String id, String using){
        return (this.usingResourceFileWithId.equals(using) && id.equals(this.surveyId));
    }
    
    /**
     * Reads every row and keeps fences the user is inside, plus any flagged as entered or
     * diary-triggered. It then appends a copy of the fence whose edge is nearest, which may
     * duplicate a fence already in the list. An empty table gives an empty list.
     */
    List<GeoFence> getNearbyGeoFences(double userLat, double userLong) {
        long startTime = System.currentTimeMillis();
        List<GeoFence> geoFences = new LinkedList<GeoFence>();
        long counter = 0;
        float[] results = new float[1];
        // Stays -1 when the table has no rows, which skips the extra nearest-fence entry.
        long nearestGeoFenceIndx = -1;
        String[] columns = { "id", "name", "alias", "trigger_message", "latitude", "longitude", "radius", "trigger_event", "timer_type", "timer_time", "max_triggers", "entered", "diary_triggered", "timer_start", "entry_time"};
        Cursor c = dataBase.query(dbName, columns, null, null, null, null, null);
        float nearestDistance = Float.MAX_VALUE;
        while (c.moveToNext()) {
            double databaseLatitude = c.getDouble(4);
            double databaseLongitude = c.getDouble(5);
            int geoRadius = c.getInt(6);
            Location.distanceBetween(databaseLatitude, databaseLongitude, userLat, userLong, results);
            float result = results[0];
            int entered = c.getInt(11);
            int diaryTriggered = c.getInt(12);
            // The distance is in metres. A fence with radius 100 at 150 m is skipped unless its
            // entered or diary_triggered column is 1.
            if (result < geoRadius || entered==1 || diaryTriggered==1) {
                int triggers = Integer.MAX_VALUE;
                // A null or empty column means unlimited triggers. Any other non-numeric text
                // makes parseInt throw out of this method.
                if (c.getString(10) != null && !c.getString(10).equals("")) {
                    // Get the amount of triggers from column setup
                    // If it does not exist, set it as max value
                    triggers = Integer.parseInt(c.getString(10));
                }
                GeoFence geoFence = new GeoFence(databaseLatitude, databaseLongitude, geoRadius, surveyId, triggers);
                geoFence.setGeoFenceId(c.getInt(0));
                geoFence.setName(c.getString(1));
                geoFence.setAlias(c.getString(2));
                geoFence.setTriggerMessage(c.getString(3));
                geoFence.setTriggerEvent(c.getString(7));
                geoFence.setTimerType(c.getString(8));
                // If the conversion of time string fails, leave it at 0
                try {
                    // Long.parseLong(null) also throws NumberFormatException, so a null column
                    // leaves the value at 0.
                    geoFence.setTimerTime(Long.parseLong(c.getString(9)));
                } catch (NumberFormatException e) {
                }
                if(entered == 1){
                    geoFence.setEntered(true);
                }
                if(diaryTriggered == 1){
                    geoFence.setDiaryTriggered(true);
                }
                // If the conversion of time string fails, leave it at 0
                try {
                    geoFence.setTimerStart(Long.parseLong(c.getString(13)));
                } catch (NumberFormatException e) {
                }
                
                try {
                    geoFence.setEntryTime(Long.parseLong(c.getString(14)));
                } catch (NumberFormatException e) {
                }
                
                geoFences.add(geoFence);
            }
            // The measure is distance minus radius, so a large fence can win. For example, a fence
            // 300 m away with radius 500 gives -200, which beats a fence 150 m away with radius
            // 100, which gives 50.
            if (nearestDistance > (results[0] - geoRadius)) {
                // Closer to its edge than any fence so far, remember its row
                nearestDistance = results[0] - geoRadius;
                nearestGeoFenceIndx = counter;
            }
            counter++;
        }
        // Add the nearest fence as an extra entry with id -1
        if(nearestGeoFenceIndx>=0){
            // Positions match the loop counter because the cursor is read in order with no
            // filtering; the cast assumes fewer than 2^31 rows.
            c.moveToPosition((int)nearestGeoFenceIndx);
            double databaseLatitude = c.getDouble(4);
            double databaseLongitude = c.getDouble(5);
            int geoRadius = c.getInt(6);
            // Built with 0 max triggers and without the entered, diary or timer values, so it only
            // describes the nearest fence.
            GeoFence geoFence = new GeoFence(databaseLatitude, databaseLongitude, geoRadius, surveyId, 0);
            geoFence.setGeoFenceId(-1);
            geoFence.setName(c.getString(1));
            geoFence.setAlias(c.getString(2));
            geoFence.setTriggerMessage(c.getString(3));
            geoFence.setTriggerEvent(c.getString(7));
            geoFence.setTimerType(c.getString(8));
            geoFences.add(geoFence);
        }
        c.close();
        long endTime = System.currentTimeMillis();
        Log.d("GEOFENCEDB", "GeoFenceDB Checked " + counter + " fences in " + (endTime - startTime) + " milliseconds");
        return geoFences;
    }
    
    /**
     * Only checks whether at least one row exists; the cursor is closed before returning.
     */
    public boolean hasFences(){
        String query = "select id from "+dbName;
        Cursor c = dataBase.rawQuery(query, null);
        boolean hasRows = c.moveToNext();
        c.close();
        return hasRows;
    }
    
    
    /**
     * The selection is a raw WHERE clause without the keyword, with no bound arguments. null
     * returns every row. Unlike getNearbyGeoFences, it adds no nearest-fence entry.
     */
    public List<GeoFence> getFences(String selection){
        List<GeoFence> geoFences = new LinkedList<GeoFence>();
        
        String[] columns = { "id", "name", "alias", "trigger_message", "latitude", "longitude", "radius", "trigger_event", "timer_type", "timer_time", "max_triggers", "entered", "diary_triggered", "timer_start", "entry_time"};
        Cursor c = dataBase.query(dbName, columns, selection, null, null, null, null);
        while (c.moveToNext()) {
            double databaseLatitude = c.getDouble(4);
            double databaseLongitude = c.getDouble(5);
            int geoRadius = c.getInt(6);
            GeoFence geoFence = new GeoFence(databaseLatitude, databaseLongitude, geoRadius, surveyId, Integer.MAX_VALUE);
            geoFence.setGeoFenceId(c.getInt(0));
            geoFence.setName(c.getString(1));
            geoFence.setAlias(c.getString(2));
            geoFence.setTriggerMessage(c.getString(3));
            geoFence.setTriggerEvent(c.getString(7));
            geoFence.setTimerType(c.getString(8));
            // If the conversion of time string fails, leave it at 0
            try {
                geoFence.setTimerTime(Long.parseLong(c.getString(9)));
            } catch (NumberFormatException e) {
            }
            // If the conversion of the triggers string fails, keep max value, as infinite
            try {
                geoFence.setMaxTriggers(Integer.parseInt(c.getString(10)));
            } catch (NumberFormatException e) {
            }
            
            int entered = c.getInt(11);
            int diaryTriggered = c.getInt(12);
            if(entered == 1){
                geoFence.setEntered(true);
            }

            if(diaryTriggered == 1){
                geoFence.setDiaryTriggered(true);
            }
            
            // If the conversion of time string fails, leave it at 0
            try {
                geoFence.setTimerStart(Long.parseLong(c.getString(13)));
            } catch (NumberFormatException e) {
            }
            
            try {
                geoFence.setEntryTime(Long.parseLong(c.getString(14)));
            } catch (NumberFormatException e) {
            }
            
            geoFences.add(geoFence);
        }
        c.close();
        return geoFences;
    }
    
}
