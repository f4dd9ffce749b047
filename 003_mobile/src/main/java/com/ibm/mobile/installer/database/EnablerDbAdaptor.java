package com.ibm.mobile.installer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ibm.mobile.application.database.BaseDbAdaptor;

import java.util.Calendar;

/**
 * The installer's database: the pending tasks, the installed applications and the downloaded icons.
 */
public class EnablerDbAdaptor extends BaseDbAdaptor
{
	public static final String TABLE_TASKS = "tasks";
	public static final String TABLE_INSTALLED_APPS = "installed_apps";
	public static final String TABLE_ICONS = "icons";

	private static final String DATABASE_NAME = "enabler";
	private static final int DATABASE_VERSION = 1;
	private static final String[] DATABASE_TABLES = { TABLE_TASKS, TABLE_INSTALLED_APPS, TABLE_ICONS };
	private static final String[] DATABASE_CREATE = {
		"create table " + TABLE_TASKS + " (_id integer primary key autoincrement, status text, pkg text, version text, url text, "
			+ "task_uid text, json text, os_uid text, created integer, updated integer, started integer, "
			+ "iscanceled integer, canceled integer, message text, error integer);",
		"create table " + TABLE_INSTALLED_APPS + " (_id integer primary key autoincrement, os_uid text, name text, pkg text, "
			+ "version text, url text, icon text, size text, vendor text, description text, json text, onremove integer);",
		"create table " + TABLE_ICONS + " (_id integer primary key autoincrement, url text, file text);" };

	/**
	 * @param pContext the context the database is opened with; it is first used by openForWrite / openForRead.
	 */
	private EnablerDbAdaptor(Context pContext)
	{
		super(pContext, DATABASE_CREATE, DATABASE_NAME, DATABASE_TABLES, DATABASE_VERSION);
	}

	/**
	 * Return an adaptor on the installer database. It is not opened yet, so it can be obtained before
	 * the context is attached (e.g. in a service constructor).
	 * @param pContext the context to open the database with later
	 * @return the adaptor
	 */
	public static EnablerDbAdaptor getEnablerDb(Context pContext)
	{
		return new EnablerDbAdaptor(pContext);
	}

	/**
	 * Query a table, the returned cursor is on its first row (after the last one when empty).
	 */
	private Cursor fetch(String pTable, String pWhereClause, String pOrderBy)
	{
		Cursor cursor = mDb.query(pTable, null, pWhereClause, null, null, null, pOrderBy);
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	private static long now()
	{
		return Calendar.getInstance().getTimeInMillis();
	}

	/**
	 * Create a new task, not started yet.
	 * @return the row id of the task
	 */
	public long createTask(String pStatus, String pPkg, String pVersion, String pUrl, String pTaskUID, String pJson, String pOsUID)
	{
		ContentValues values = new ContentValues();
		values.put("status", pStatus);
		values.put("pkg", pPkg);
		values.put("version", pVersion);
		values.put("url", pUrl);
		values.put("task_uid", pTaskUID);
		values.put("json", pJson);
		values.put("os_uid", pOsUID);
		values.put("created", now());
		values.put("updated", now());
		values.put("started", 0L);
		values.put("iscanceled", 0);
		values.put("error", 0);
		return mDb.insert(TABLE_TASKS, null, values);
	}

	/**
	 * @return all tasks sorted by package, then by creation.
	 */
	public Cursor fetchTasksByPkgAndDate()
	{
		return fetch(TABLE_TASKS, null, "pkg, created, " + KEY_ROWID);
	}

	/**
	 * @param pWhereClause the tasks to fetch, null for all
	 * @return the tasks in creation order
	 */
	public Cursor fetchTask(String pWhereClause)
	{
		return fetch(TABLE_TASKS, pWhereClause, KEY_ROWID);
	}

	/**
	 * Update the tasks matching pWhereClause; a null argument leaves its column as it is.
	 * @return true if a task was updated
	 */
	public boolean updateTask(String pWhereClause, String pStatus, String pUrl, String pOsUID, Long pUpdated, Long pStarted,
			Boolean pCanceled, Long pCanceledTime, String pMessage, Boolean pError)
	{
		ContentValues values = new ContentValues();
		if (pStatus != null) values.put("status", pStatus);
		if (pUrl != null) values.put("url", pUrl);
		if (pOsUID != null) values.put("os_uid", pOsUID);
		if (pUpdated != null) values.put("updated", pUpdated);
		if (pStarted != null) values.put("started", pStarted);
		if (pCanceled != null) values.put("iscanceled", pCanceled ? 1 : 0);
		if (pCanceledTime != null) values.put("canceled", pCanceledTime);
		if (pMessage != null) values.put("message", pMessage);
		if (pError != null) values.put("error", pError ? 1 : 0);
		if (values.size() == 0)
		{
			return false;
		}
		return mDb.update(TABLE_TASKS, values, pWhereClause, null) > 0;
	}

	/**
	 * Mark the task as started now and clear its error flag.
	 */
	public boolean updateTaskStartTimeClearErrors(long pRowId)
	{
		ContentValues values = new ContentValues();
		values.put("started", now());
		values.put("error", 0);
		return mDb.update(TABLE_TASKS, values, KEY_ROWID + "=" + pRowId, null) > 0;
	}

	/**
	 * Keep the last progress message of the tasks matching pWhereClause.
	 */
	public boolean updateProgressTaskMessage(String pWhereClause, String pMessage)
	{
		ContentValues values = new ContentValues();
		values.put("message", pMessage);
		return mDb.update(TABLE_TASKS, values, pWhereClause, null) > 0;
	}

	public boolean deleteTask(long pRowId)
	{
		return delete(pRowId, TABLE_TASKS);
	}

	/**
	 * Add an installed application.
	 * @return the row id of the application
	 */
	public long createApp(String pOsUID, String pName, String pPkg, String pVersion, String pUrl, String pIcon, String pSize,
			String pVendor, String pDescription, String pJson)
	{
		ContentValues values = new ContentValues();
		values.put("os_uid", pOsUID);
		values.put("name", pName);
		values.put("pkg", pPkg);
		values.put("version", pVersion);
		values.put("url", pUrl);
		values.put("icon", pIcon);
		values.put("size", pSize);
		values.put("vendor", pVendor);
		values.put("description", pDescription);
		values.put("json", pJson);
		values.put("onremove", 0);
		return mDb.insert(TABLE_INSTALLED_APPS, null, values);
	}

	/**
	 * @param pWhereClause the applications to fetch, null for all
	 */
	public Cursor fetchApp(String pWhereClause)
	{
		return fetch(TABLE_INSTALLED_APPS, pWhereClause, KEY_ROWID);
	}

	public boolean deleteApp(String pWhereClause)
	{
		return delete(pWhereClause, TABLE_INSTALLED_APPS);
	}

	/**
	 * Set or clear the flag of the applications being removed.
	 */
	public boolean updateOnRemoveForApp(String pWhereClause, boolean pOnRemove)
	{
		ContentValues values = new ContentValues();
		values.put("onremove", pOnRemove ? 1 : 0);
		return mDb.update(TABLE_INSTALLED_APPS, values, pWhereClause, null) > 0;
	}

	/**
	 * @param pUrl the icon URL, null for all icons
	 */
	public Cursor fetchIcon(String pUrl)
	{
		ContentValues constaints = new ContentValues(1);
		constaints.put("url", pUrl);
		return fetch(TABLE_ICONS, pUrl == null ? null : createStringsWhereClause(constaints, AND), KEY_ROWID);
	}

	public long createIcon(String pUrl, String pFile)
	{
		ContentValues values = new ContentValues();
		values.put("url", pUrl);
		values.put("file", pFile);
		return mDb.insert(TABLE_ICONS, null, values);
	}
}
