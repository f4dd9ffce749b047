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
import java.util.Set;

/**
 * An Adapter Class to hide database manipulation API
 */
public abstract class BaseDbAdaptor 
{
	final public static String KEY_ROWID = "_id";
	final public static String AND = " AND ";  // Must start and end with a space
	
	protected static final String TAG = "BaseDbAdapter";
	
	/**
	 * Database creation sql statement
	 */
	protected final String[] mDatabaseCreate;
	protected final String mDatabaseName;
	protected final String[] mDatabaseTables;
	protected final int mDatabaseVersion;

	protected final Context mCtx;
	
	protected DatabaseHelper mDbHelper=null;
	protected SQLiteDatabase mDb=null;

	/**
	 * This creates a helper for opening and closing the database
	 * @param pContext
	 * @param pCreateStatements - Array of Sql create statements. 
	 * @param pDatabaseName -  Name of the database
	 * @param pDatabaseTables - Array of table names
	 * @param pDatabaseVersion - Database version number
	 */
    public BaseDbAdaptor(Context pContext, String[] pCreateStatements, String pDatabaseName, String[] pDatabaseTables, int pDatabaseVersion)
    {
        this.mCtx = pContext;
        mDatabaseCreate = pCreateStatements;
        mDatabaseName = pDatabaseName;
        mDatabaseTables = pDatabaseTables;
        mDatabaseVersion = pDatabaseVersion;
    }


    
    /**
     * Inner class that reads mDatabaseName and mDatabaseVersion from the adaptor, so those fields
     * must be set before the first open call.
     */
    private class DatabaseHelper extends SQLiteOpenHelper 
    {
        DatabaseHelper(Context pContext) 
        {
            super(pContext, mDatabaseName, null, mDatabaseVersion);
        }

        /**
         * Statements run in array order, so a statement that refers to another table must come
         * after that table's create statement.
         */
        @Override
        public void onCreate(SQLiteDatabase pDb) 
        {
        	for( String sql : mDatabaseCreate)
        		pDb.execSQL(sql);
        }

        /**
         * Drops every table named in mDatabaseTables and reruns the create statements, so all
         * stored data is lost on a version increase. Any table created but not listed here still
         * exists afterwards, and recreating it fails unless its statement tolerates an existing
         * table.
         */
        @Override
        public void onUpgrade(SQLiteDatabase pDb, int pOldVersion, int pNewVersion) 
        {
            Log.w(TAG, "Upgrading database from version " + pOldVersion + " to "
                    + pNewVersion + ", which will destroy all old data");
            
            for(String sql : mDatabaseTables)
            	pDb.execSQL("DROP TABLE IF EXISTS " + sql);
            
            onCreate(pDb);
        }
    }    
    
    /**
     * Open the database for write. If it cannot be opened, try to create a
     * new instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException if the database could be neither opened or created
     */
    public BaseDbAdaptor openForWrite() throws SQLException 
    {
    	// Opens only when no helper exists. Whichever open call runs first decides read or write
    	// mode until close() is called.
    	if ( mDbHelper == null)
    	{
    		mDbHelper = new DatabaseHelper(mCtx);
        
    		mDb = mDbHelper.getWritableDatabase();
    	}
        return this;
    }

    /**
     * Open the database for read only. If it cannot be opened, try to create a
     * new instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException if the database could be neither opened or created
     */
    public BaseDbAdaptor openForRead() throws SQLException 
    {
       	if ( mDbHelper == null)
    	{
    		mDbHelper = new DatabaseHelper(mCtx);
        
    		mDb = mDbHelper.getReadableDatabase();
    	}
        return this;
    }

    /**
     * Generate a where clause from the name value pairs, 
     * 
     * Note: This only supports test that the attribute exactly equals to the content value - this does not support < etc.
     * 
     * @param pConstaints - the name value pairs
     * @param pConnector - The connector to use between statments (AND/OR)
     * @return - The where clause statement
     */
    static public String createStringsWhereClause(ContentValues pConstaints, String pConnector)
    {
    	String lRet="";
    	String lSep="";
    	
    	// Keys are inserted unescaped; only values are quoted. For example, {name="O'Brien",
    	// age=null} with "AND" gives "(name = 'O''Brien') AND (age ISNULL )", with the clauses in
    	// valueSet iteration order. Empty constraints give "".
    	Set<Map.Entry<String, Object>> ltSet = pConstaints.valueSet();
    	// Iterate over constraints and creates the where clause .. format (key = 'value')
    	
    	for( Map.Entry<String, Object> lEntry : ltSet)
    	{
    		lRet += lSep + "(" + lEntry.getKey();
    		if ( lEntry.getValue() != null)
    			lRet += " = " + DatabaseUtils.sqlEscapeString(lEntry.getValue().toString()) + ")";
    		else
    			lRet += " ISNULL )";
    		// The connector is padded with spaces here and only added between clauses, so pass a
    		// bare "AND" or "OR".
    		lSep = " " + pConnector + " ";
    	}
    	return lRet;
    }
    
    /**
     * Create an OR statement. 
     * 
     * @param pStr1 - first condition
     * @param pStr2 - second condition
     * @return - both conditions joined with OR
     */
    static public String createOrStatement(String pStr1, String pStr2)
    {
    	// Each operand is parenthesised so an AND inside it binds before the OR.
    	return "((" + pStr1 + ") OR (" + pStr2 + "))";
    }
    
    
    /**
     * Delete the record with the given rowid
     * 
     * @param pRowId id of record to delete from db
     * @return true if deleted, false otherwise
     */
    public boolean delete(long pRowId, String pTable) 
    {
        // mDb must already be open. The result is true when at least one row matched.
        return mDb.delete(pTable, KEY_ROWID + "=" + pRowId, null) > 0;
    }
    
    
    /**
     * Delete record(s) based upon a constraint
     * Warning: This should be used with care...
     * 
     * @param pConstaint where constraint identifying which record or records to delete
     * @return true if any record was deleted, false otherwise
     */

    public boolean delete(String pConstaint, String pTable) 
    {
        return mDb.delete(pTable, pConstaint, null) > 0;
    }
       
    public void close()
    {
 	   if ( mDbHelper != null)
	   {
 		   mDbHelper.close();
 		   // Clearing the helper lets the next open call create and open a fresh one.
 		   mDbHelper = null;		   
	   }    	
    }
    
    public void closeCursor( Cursor pCursor)
    {
    	// Accepts null so callers can close unconditionally.
    	if ( pCursor != null)
    	{
    		pCursor.close();
    	}
    }
}
