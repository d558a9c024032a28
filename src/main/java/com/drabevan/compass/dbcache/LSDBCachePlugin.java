package com.drabevan.compass.dbcache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calrotor.reupensapp.ClickerBarcode;
import com.dorvovik.Console;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.Script;
import com.dorvovik.plugin.Re4ctorPlugin;
import com.dorvovik.survey.SurveyExpressionEvaluator;
import com.dorvovik.survey.SurveyInstance;

import java.util.List;
import java.util.Map;

/**
 * Local SQLite cache for the barcodes downloaded from a USB clicker (TetherClickerPlugin's
 * clickerdownload). Each stored barcode gets a row id; the survey function all_barcodes() lists
 * the ids, comma separated, and deletebarcode(ids) / deleteallbarcodes remove them. The store and
 * delete hooks report success with an empty "return_value".
 */
public class LSDBCachePlugin extends Re4ctorPlugin {

    private static final String DATABASE_NAME = "lsdbcache.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_CLICKER_BARCODES = "clicker_barcodes";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_BARCODE = "barcode";
    private static final String COLUMN_TIMESTAMP = "timestamp";

    private SQLiteOpenHelper dbHelper;

    @Override
    public void initPlugin(Re4ctorApplication app) {
        dbHelper = new SQLiteOpenHelper(app, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_CLICKER_BARCODES + " ("
                        + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_BARCODE + " TEXT NOT NULL, "
                        + COLUMN_TIMESTAMP + " INTEGER NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    @Override
    public void handleHook(String hook, Map<String, Object> hookArgs) {
        if ("compassStoreClickerDataToSQLite".equals(hook)) {
            @SuppressWarnings("unchecked")
            List<ClickerBarcode> barcodes = (List<ClickerBarcode>) hookArgs.get("clicker_barcodes");
            if (storeClickerBarcodes(barcodes)) {
                hookArgs.put("return_value", "");
            }
        }
        if ("compassDeleteClickerDataFromSQLite".equals(hook)) {
            if (deleteClickerBarcodes(Script.unquoteString((String) hookArgs.get("clicker_id")))) {
                hookArgs.put("return_value", "");
            }
        }
        if ("compassResolveFunction".equals(hook)) {
            String function = (String) hookArgs.get("function");
            if (SurveyExpressionEvaluator.isFunction(function, "all_barcodes")) {
                SurveyInstance surveyInstance = (SurveyInstance) hookArgs.get("survey_instance");
                hookArgs.put("value", surveyInstance.expressionEvaluator.new OperandValue(getClickerBarcodeIds()));
            }
        }
    }

    /**
     * All barcodes go in one transaction: either the whole download is stored or none of it, so
     * the clicker is only cleared when nothing was lost.
     */
    private boolean storeClickerBarcodes(List<ClickerBarcode> barcodes) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ClickerBarcode barcode : barcodes) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_BARCODE, barcode.getBarcode());
                values.put(COLUMN_TIMESTAMP, barcode.getTimestamp());
                db.insertOrThrow(TABLE_CLICKER_BARCODES, null, values);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            Console.println("Could not store clicker barcodes", e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Ids that match no stored barcode are passed over, so deleting an empty list succeeds.
     */
    private boolean deleteClickerBarcodes(String ids) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (String id : ids.split(",")) {
                db.delete(TABLE_CLICKER_BARCODES, COLUMN_ID + " = ?", new String[] {id.trim()});
            }
            db.setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            Console.println("Could not delete clicker barcodes " + ids, e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    private String getClickerBarcodeIds() {
        StringBuilder ids = new StringBuilder();
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLE_CLICKER_BARCODES, new String[] {COLUMN_ID}, null, null, null, null, COLUMN_ID);
        while (cursor.moveToNext()) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(cursor.getLong(0));
        }
        cursor.close();
        return ids.toString();
    }
}
