/*
 * Persists client log messages in the SQLite table client_logs through the helper's writable
 * database. open must run before any other method, since every query, delete and queued insert
 * uses the database field it sets. Inserts are queued on one shared background thread and run in
 * submission order, while reads, counts and deletes run on the caller's thread. Reads return at
 * most 2000 rows, and deleteExpiredLogs removes rows by their millisecond timestamp.
 */
package com.evbevia.reactor.clientloglib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ClientLogDataSource {

    private static final String TAG = "ClientLogDataSource";

    /**
     * Static and single-threaded, so inserts from every instance are serialised in submission
     * order; the thread is a daemon, so it does not keep the JVM from exiting.
     */
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }
    });

    private SQLiteDatabase database;
    private ClientLogDBHelper dbHelper;
    /**
     * Column order here matches the indexes 0 to 4 read in cursorToClientLogMessage.
     */
    private String[] allColumns = {"_id", "log_level", "log_tag", "log_message", "log_timestamp"};

    public ClientLogDataSource(Context context) {
        dbHelper = new ClientLogDBHelper(context);
    }

    /**
     * Must be called before any query, delete or queued insert runs, since all of them use this
     * field.
     */
    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Returns at once; the row is written later on the executor thread, using whatever database
     * the field holds at that time.
     */
    public void insertClientLogMessage(final ClientLogMessage logMessage) {
        Runnable task = new Runnable() {
            @Override
            public void run() {

                ContentValues values = new ContentValues();
                values.put("_id", logMessage.getId());
                values.put("log_level", logMessage.getLogLevel());
                values.put("log_tag", logMessage.getLogTag());
                values.put("log_message", logMessage.getLogMessage());
                values.put("log_timestamp", logMessage.getLogTimestamp());

                long insertReturn = 0;

                int iterationCounter = 0;

                // While the insert reports failure, retry with a suffixed id
                do {
                    iterationCounter++;
                    try {
                        // insertOrThrow throws on an id clash, so the constraint catch is what
                        // drives the retry; it comes before the SQLException catch because it is a
                        // subclass of it.
                        insertReturn = database.insertOrThrow("client_logs", null, values);
                    } catch (android.database.sqlite.SQLiteConstraintException e) {
                        // The id is taken, so the message is tried again under a suffixed id.
                        insertReturn = -1;
                    } catch (android.database.SQLException e) {
                        Log.d(TAG, "Could not insert client log message. " + logMessage.getLogMessage() + ", " + logMessage.getId());
                        e.printStackTrace();
                        // Any other exception sets the result to 0, which ends the loop, so that
                        // message is dropped after it is logged.
                        insertReturn = 0;
                    }
                    if (insertReturn == -1) {
                        Log.d(TAG,logMessage.getId() + "_" + iterationCounter);
                        // Each suffix is built from the original id, not the last attempt: for id
                        // abc the tries are abc, abc_1, abc_2 and so on until one is free.
                        values.put("_id", logMessage.getId() + "_" + iterationCounter);
                    }
                } while (insertReturn == -1);

            }
        };
        executorService.submit(task);
    }

    /**
     * Runs on the caller's thread and binds the id as an argument; an unknown id deletes nothing.
     */
    public void deleteClientLogMessage(String id) {
        database.delete("client_logs", "_id = ?", new String[]{id});
    }

    public List<ClientLogMessage> getAllClientLogMessages() {
        long currentTime = System.currentTimeMillis();

        Cursor cursor = null;
        List<ClientLogMessage> logList = new ArrayList<>();

        try {
            // The limit is passed as the string 2000 and no order is given, so which rows come
            // back when there are more is left to SQLite.
            cursor = database.query("client_logs", allColumns, null, null, null, null, null, "2000");

            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // does not run and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ClientLogMessage clientLogMessage = cursorToClientLogMessage(cursor);
                logList.add(clientLogMessage);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Log.d(TAG, "Could not get all client log messages.");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        currentTime = System.currentTimeMillis() - currentTime;
        Log.d(TAG, "Got all client log messages in: " + currentTime + "ms.");

        return logList;
    }

    public List<ClientLogMessage> getClientLogMessages(String logLevel) {
        long currentTime = System.currentTimeMillis();

        Cursor cursor = null;
        List<ClientLogMessage> logList = new ArrayList<>();

        try {
            // Keeps rows whose log_level is at most the given value, bound as a string, with the
            // same 2000-row cap.
            cursor = database.query("client_logs", allColumns, "log_level <= ?", new String[]{logLevel}, null, null, null, "2000");

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ClientLogMessage clientLogMessage = cursorToClientLogMessage(cursor);
                logList.add(clientLogMessage);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Log.d(TAG, "Could not get client log messages according to log level.");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        currentTime = System.currentTimeMillis() - currentTime;
        Log.d(TAG, "Got log messages according to log level in: " + currentTime + "ms.");

        return logList;
    }

    public void deleteAllClientLogMessages() {
        int deletedLogs = database.delete("client_logs", null, null);

        Log.d(TAG, "Deleted all client log messages. Log messages deleted: " + deletedLogs);
    }

    private ClientLogMessage cursorToClientLogMessage(Cursor cursor) {
        ClientLogMessage clientLogMessage = new ClientLogMessage(cursor.getString(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3), cursor.getLong(4));
        return clientLogMessage;
    }

    public int getClientLogMessagesCount() {
        String countQuery = "select count(*) from client_logs";
        // Stays -1 if the query fails, so callers can tell a failure apart from an empty table.
        int count = -1;
        Cursor cursor = null;

        try {
            cursor = database.rawQuery(countQuery, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
        } catch (Exception e) {
            Log.d(TAG,"Could not get client log messages count.");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000, computed in int arithmetic, which fits before widening to
     * long.
     */
    private static long DAY_IN_MILLIS = 1000 * 60 * 60 * 24;

    public void deleteExpiredLogs(long logRetentionDays) {
        Log.d(TAG, "Deleting logs that have been stored longer than " + logRetentionDays + " days.");
        // For 7 retention days the cutoff is now minus 604,800,000 ms; this multiply is done in
        // long because DAY_IN_MILLIS is long.
        long logRetentionMillis = System.currentTimeMillis() - logRetentionDays * DAY_IN_MILLIS;
        Log.d(TAG, "Deleting logs stored before: " + new Date(logRetentionMillis).toString());

        // The cutoff is concatenated into the where clause as a number, and rows stamped at or
        // before it are deleted.
        int deletedLogs = database.delete("client_logs", "log_timestamp <= " + logRetentionMillis, null);
        Log.d(TAG, "Deleted all expired logs. Log messages deleted: " + deletedLogs);
    }

}
