package com.ibm.mobile.application.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Map;

/**
 * An Adapter Class to hide database manipulation API
 */
public abstract class BaseDbAdaptor {
    protected static final String TAG = "BaseDbAdapter";
    public static final String KEY_ROWID = "_id";
    public static final String AND = " AND ";
    protected DatabaseHelper mDbHelper = null;
    protected SQLiteDatabase mDb = null;
    protected final String[] mDatabaseCreate;
    protected final String mDatabaseName;
    private class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context pContext) {
            super(pContext, mDatabaseName, null, mDatabaseVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase pDb) {
            for (String dbCreate : mDatabaseCreate) {
                pDb.execSQL(dbCreate);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase pDb, int pOldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + pOldVersion + " to " + newVersion + ", which will destroy all old data");
            for (String tableName : mDatabaseTables) {
                pDb.execSQL("DROP TABLE IF EXISTS " + tableName);
            }
            onCreate(pDb);
        }
    }
    protected final String[] mDatabaseTables;
    protected final int mDatabaseVersion;
    protected final Context mCtx;

    public BaseDbAdaptor(Context pContext, String[] pCreateStatements, String pName, String[] pTables, int pVersion) {
        this.mCtx = pContext;
        this.mDatabaseCreate = pCreateStatements;
        this.mDatabaseName = pName;
        this.mDatabaseTables = pTables;
        this.mDatabaseVersion = pVersion;
    }

    /**
     * Open a read/write connection with cached state.
     * 
     * @return
     * @throws SQLException
     *             if the database could be neither opened or created
     */
    public BaseDbAdaptor openForWrite() throws SQLException {
        if (mDbHelper == null) {
            mDbHelper = new DatabaseHelper(mCtx);
            mDb = mDbHelper.getWritableDatabase();
        }
        return this;
    }

    public BaseDbAdaptor openForRead() throws SQLException {
        if (mDbHelper == null) {
            mDbHelper = new DatabaseHelper(mCtx);
            mDb = mDbHelper.getReadableDatabase();
        }
        return this;
    }

    public static String createStringsWhereClause(ContentValues pConstaints, String pConnector) {
        String whereString = "";
        // Iterate over constraints and creates the where clause .. format (key = 'value')
        String interval = "";
        for (Map.Entry<String, Object> cond : pConstaints.valueSet()) {
            whereString += interval + "(" + cond.getKey();
            if (cond.getValue() != null) {
                whereString += " = " + DatabaseUtils.sqlEscapeString(cond.getValue().toString()) + ")";
            } else {
                whereString += " ISNULL )";
            }
            interval = " " + pConnector + " ";
        }
        return whereString;
    }

    public static String createOrStatement(String pStr1, String pStr2) {
        return ("((" + pStr1 + ")" + " OR " + "(" + pStr2 + "))");
    }

    /**
     * Delete the entry identified by the contraint pConstaint
     * 
     * @param pConstaint
     *            String represents the coniditions
     * @return true if deleted, false otherwise
     */
    public boolean delete(String pConstaint, String pTable) {
        return mDb.delete(pTable, pConstaint, null) > 0;
    }

    /**
     * Delete the event
     * 
     * @param rowId
     *            id of item to delete
     * @param pTable
     *            the table to delete from
     * @return true if deleted, false otherwise
     */
    public boolean delete(long rowId, String pTable) {

        return mDb.delete(pTable, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
            mDbHelper = null;
        }
    }

    public void closeCursor(Cursor pCursor) {
        if (pCursor != null) {
            pCursor.close();
        }
    }
}
