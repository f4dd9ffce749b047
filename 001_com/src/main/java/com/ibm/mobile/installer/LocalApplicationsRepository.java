package com.ibm.mobile.installer;

import android.content.Context;
import android.database.Cursor;

import com.ibm.mobile.installer.database.EnablerDbAdaptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The installer's database as JSON for the page: installed applications, downloaded icons and tasks in progress.
 */
public class LocalApplicationsRepository {
	private final Context mContext;

	public LocalApplicationsRepository(Context pContext) {
		mContext = pContext;
	}

	/**
	 * @return the installed applications: each one's JSON descriptor with its pkg, version, os_uid and onremove flag
	 */
	public JSONArray getApplications() throws JSONException {
		return read(EnablerDbAdaptor.TABLE_INSTALLED_APPS, new String[] { "pkg", "version", "os_uid" }, "onremove");
	}

	/**
	 * @return the downloaded icons: {url, file}, file being the URI of the local copy
	 */
	public JSONArray getAllIcons() throws JSONException {
		return read(EnablerDbAdaptor.TABLE_ICONS, new String[] { "url", "file" }, null);
	}

	/**
	 * @return the pending tasks: each one's JSON descriptor with its task_uid, pkg, version, status, message and iscanceled flag
	 */
	public JSONArray getInProgress() throws JSONException {
		return read(EnablerDbAdaptor.TABLE_TASKS, new String[] { "task_uid", "pkg", "version", "status", "message" }, "iscanceled");
	}

	private JSONArray read(String pTable, String[] pColumns, String pFlagColumn) throws JSONException {
		JSONArray list = new JSONArray();
		EnablerDbAdaptor db = EnablerDbAdaptor.getEnablerDb(mContext);
		db.openForRead();
		Cursor cursor = null;
		try {
			cursor = EnablerDbAdaptor.TABLE_TASKS.equals(pTable) ? db.fetchTask(null)
					: EnablerDbAdaptor.TABLE_ICONS.equals(pTable) ? db.fetchIcon(null) : db.fetchApp(null);
			while (!cursor.isAfterLast()) {
				int jsonIndex = cursor.getColumnIndex("json");
				String json = jsonIndex < 0 ? null : cursor.getString(jsonIndex);
				JSONObject item = json == null || json.length() == 0 ? new JSONObject() : new JSONObject(json);
				for (String column : pColumns) {
					item.put(column, cursor.getString(cursor.getColumnIndexOrThrow(column)));
				}
				if (pFlagColumn != null) {
					item.put(pFlagColumn, cursor.getInt(cursor.getColumnIndexOrThrow(pFlagColumn)) == 1);
				}
				list.put(item);
				cursor.moveToNext();
			}
		} finally {
			db.closeCursor(cursor);
			db.close();
		}
		return list;
	}
}
