package com.evbevia.reactor.clientloglib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database holding the client_logs table that ClientLogDataSource reads and writes. The
 * id is text, because a message whose id is already taken is stored again under the id with a
 * suffix.
 */
public class ClientLogDBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "clientlogs.db";
    private static final int DATABASE_VERSION = 1;

    private static final String CREATE_CLIENT_LOGS = "create table client_logs ("
            + "_id text primary key, "
            + "log_level integer, "
            + "log_tag text, "
            + "log_message text, "
            + "log_timestamp integer)";

    public ClientLogDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_CLIENT_LOGS);
    }

    /**
     * Log lines are not worth migrating: an older table is dropped and created again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists client_logs");
        onCreate(db);
    }
}
