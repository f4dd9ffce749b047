package com.ibm.mobile.installer;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.util.Log;

import com.ibm.mobile.installer.database.EnablerDbAdaptor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TasksManagerService extends IntentService {

    public final static String INTENT_CANCEL_DOWNLOAD_AND_INSTALL_TASK = "intent.removePackageRemovedTask";
    public final static String INTENT_CREATE_PACKAGE_REMOVE_TASK = "intent.createPackageRemoveTask";
    public final static String INTENT_CREATE_PACKAGE_REMOVE_COMPLETED_TASK = "intent.createPackageRemovedCompletedTask";
    public final static String INTENT_REMOVE_PACKAGE_REMOVE_COMPLETED_TASK = "intent.removePackageRemovedCompletedTask";
    public final static String INTENT_CREATE_DOWNLOAD_AND_INSTALL_TASK = "intent.createPackageDownloadAndInstallTask";
    public final static String INTENT_CREATE_DOWNLOAD_COMPLETED_TASK = "intent.createPackageDownloadCompleteTask";
    public final static String INTENT_CREATE_INSTALL_COMPLETED_TASK = "intent.createPackageInstallCompleteTask";
    public final static String INTENT_REMOVE_INSTALL_COMPLETED_TASK = "intent.removePackageInstallCompleteTask";
    public final static String INTENT_DOWNLOAD_APPLICATION_ICON_TASK = "intent.downloadApplicationIcon";
    public final static String INTENT_DOWNLOAD_APPLICATION_ICON_TASK_COMPLETE = "intent.downloadApplicationIconComplete";
    public final static String INTENT_DB_CHANGED_TASK = "intent.dbChangedTask";
    public final static String INTENT_ERROR_EXECUTING_TASK = "intent.erroExecutingTask";
    public final static String INTENT_PROGRESS_NOTIFICATION_TASK = "intent.progressNotificationTask";
    public final static String INTENT_SYNC_INSTALLED_APPS_TASKS = "intent.synchronizeInstalledTasks";
    private static final long LONG_RETRY_DELTA = 5 * 60 * 1000;
    private static final long SHORT_RETRY_DELTA = 1 * 60 * 1000;
    private final EnablerDbAdaptor mDbAdaptor;
    private final Intent mAppInstalledRemovedBroadcastIntent;
    private final Intent mIconUpdateBroadcastIntent;

    public TasksManagerService() {
        super("TasksManagerService");
        mAppInstalledRemovedBroadcastIntent = new Intent(
                "com.ibm.mobile.installer.intent.ApplicationInstalledUpdate");
        mIconUpdateBroadcastIntent = new Intent(
                "com.ibm.mobile.installer.intent.IconUpdateNotification");
        mDbAdaptor = EnablerDbAdaptor.getEnablerDb(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /*
     * Dispatches the received intent to the handler of its action.
     */
    @Override
    protected void onHandleIntent(Intent pIntent) {
        mDbAdaptor.openForWrite();
        String action = pIntent.getAction();
        Log.i("IBMApplMgr", "Intent received - " + action);
        if (action.equals(INTENT_CREATE_DOWNLOAD_AND_INSTALL_TASK))
            createPackageDownloadAndInstallTask(pIntent);
        else if (action.equals(INTENT_CREATE_DOWNLOAD_COMPLETED_TASK))
            createPackageDownloadCompleteTask(pIntent);
        else if (action.equals(INTENT_CREATE_INSTALL_COMPLETED_TASK))
            createPackageInstallCompleteTask(pIntent);
        else if (action.equals(INTENT_REMOVE_INSTALL_COMPLETED_TASK))
            removePackageInstallCompleteTask(pIntent);
        else if (action.equals(INTENT_CREATE_PACKAGE_REMOVE_COMPLETED_TASK))
            createPackageRemoveCompletedTask(pIntent);
        else if (action.equals(INTENT_REMOVE_PACKAGE_REMOVE_COMPLETED_TASK))
            removePackageRemovedTask(pIntent);
        else if (action.equals(INTENT_CREATE_PACKAGE_REMOVE_TASK))
            createPackageRemoveTask(pIntent);
        else if (action.equals(INTENT_CANCEL_DOWNLOAD_AND_INSTALL_TASK))
            cancelDownloadAndInstallTask(pIntent);
        else if (action.equals(INTENT_DOWNLOAD_APPLICATION_ICON_TASK))
            downloadApplicationIconTask(pIntent);
        else if (action.equals(INTENT_DOWNLOAD_APPLICATION_ICON_TASK_COMPLETE))
            downloadApplicationIconCompletedTask(pIntent);
        else if (action.equals(INTENT_DB_CHANGED_TASK))
            initiateTaskHandling();
        else if (action.equals(INTENT_ERROR_EXECUTING_TASK))
            errorExecutingTask(pIntent);
        else if(action.equals(INTENT_PROGRESS_NOTIFICATION_TASK))
            updateProgressNotificationMessage(pIntent);
        else if(action.equals(INTENT_SYNC_INSTALLED_APPS_TASKS))
            synchronizeInstalledAppsTasks(pIntent);
    }

    private void initiateTaskHandling() {
        // Check for ready tasks.
        ArrayList<Intent> tasks = createTasks();
        for (Intent task : tasks) {
            startService(task);
        }
    }

    private boolean retryTask(Cursor pCursor) {
        boolean shouldRetry = true;
        long lastUpdated = pCursor
                .getLong(pCursor.getColumnIndex("started"));
        String intent = pCursor.getString(pCursor
                .getColumnIndex("status"));
        long curr = Calendar.getInstance().getTimeInMillis();
        long delta = curr - lastUpdated;
        int hadError = pCursor.getInt(pCursor
                .getColumnIndex("error"));
        if ("intent.InstallCompleted".equals(intent)
                || "intent.PackageRemoveCompleted".equals(intent)
                || hadError > 0
                && "intent.DownloadAndInstall".equals(intent)) {
            if (delta <= SHORT_RETRY_DELTA)
                shouldRetry = false;
        } else if (delta <= LONG_RETRY_DELTA)
            shouldRetry = false;
        return shouldRetry;
    }

    private ArrayList<Intent> createTasks() {
        Cursor cursor = mDbAdaptor.fetchTasksByPkgAndDate();
        ArrayList<Intent> tasks = new ArrayList<Intent>(cursor.getCount());
        Map<Integer, String> rowsToDelete = new HashMap<Integer, String>();
        ArrayList<String> cancelledRemoves = new ArrayList<String>();
        String pkg = "";

        if (cursor != null) {
            while (cursor.isAfterLast() == false) {
                String currPkg = cursor.getString(cursor
                        .getColumnIndex("pkg"));
                int isCanceled = cursor.getInt(cursor
                        .getColumnIndex("iscanceled"));
                int hadError = cursor.getInt(cursor
                        .getColumnIndex("error"));
                int rowId = cursor.getInt(cursor
                        .getColumnIndex("_id"));
                String intent = cursor.getString(cursor
                        .getColumnIndex("status"));
                if (!pkg.equals(currPkg)) {
                    Intent task = createTaskFromRow(cursor);
                    if (task != null) {
                        if (isCanceled == 1
                                && ("intent.DownloadAndInstall"
                                .equals(intent)
                                || "intent.PackageRemove"
                                .equals(intent)
                                || hadError == 1
                                && "intent.DownloadAndInstall"
                                .equals(intent)
                                || hadError == 1
                                && "intent.DownloadCompleted"
                                .equals(intent))) {
                            rowsToDelete.put(rowId, currPkg);
                            if ("intent.PackageRemove"
                                    .equals(intent))
                                cancelledRemoves.add(currPkg);
                            pkg = "";
                        } else {
                            if (retryTask(cursor)) {
                                long lastUpdated = cursor
                                        .getLong(cursor
                                                .getColumnIndex("started"));
                                if ((isCanceled != 1 && lastUpdated == 0)
                                        || !"intent.DownloadCompleted"
                                        .equals(intent)) {
                                    mDbAdaptor.updateTaskStartTimeClearErrors(rowId);
                                    tasks.add(task);
                                    pkg = currPkg;
                                } else {
                                    rowsToDelete.put(rowId, currPkg);
                                    pkg = "";
                                }
                            } else {
                                pkg = currPkg;
                            }
                        }
                    } else {
                        pkg = "";
                    }
                }
                cursor.moveToNext();
            }
        }
        mDbAdaptor.closeCursor(cursor);
        handleCanceledRows(rowsToDelete, cancelledRemoves);
        return tasks;
    }

    private void handleCanceledRows(Map<Integer, String> pRowIdsMsg,
                                    ArrayList<String> pCancelRemove) {
        Set<Entry<Integer, String>> set = pRowIdsMsg.entrySet();
        Iterator<Entry<Integer, String>> iterator = set.iterator();
        while (iterator.hasNext()) {
            java.util.Map.Entry<Integer, String> idUidPair = iterator.next();
            mDbAdaptor.deleteTask(idUidPair.getKey());
        }
        Iterator<String> removeIterator = pCancelRemove.iterator();
        while (removeIterator.hasNext()) {
            String pkg = removeIterator.next();
            ContentValues constaints = new ContentValues(1);
            constaints.put("pkg", pkg);
            String whereClause = EnablerDbAdaptor.createStringsWhereClause(
                    constaints, " AND ");
            mDbAdaptor.updateOnRemoveForApp(whereClause, false);
        }
        sendBroadcast(mAppInstalledRemovedBroadcastIntent);
    }

    private Intent createTaskFromRow(Cursor pCursor) {
        Intent taskIntent = null;
        String intent = pCursor.getString(pCursor
                .getColumnIndex("status"));
        if ("intent.DownloadAndInstall".equals(intent)
                || "intent.DownloadCompleted".equals(intent)
                || "intent.InstallCompleted".equals(intent)
                || "intent.PackageRemoveCompleted"
                .equals(intent)
                || "intent.PackageRemove".equals(intent)) {
            String pkg = pCursor.getString(pCursor
                    .getColumnIndex("pkg"));
            String uid = pCursor.getString(pCursor
                    .getColumnIndex("os_uid"));
            String version = pCursor.getString(pCursor
                    .getColumnIndex("version"));
            String taskUID = pCursor.getString(pCursor
                    .getColumnIndex("task_uid"));
            String url = pCursor.getString(pCursor
                    .getColumnIndex("url"));
            Log.d("createTaskFromRow", "{" + pkg + ", " + uid + ",  " + version
                    + ", " + url + "} ");
            taskIntent = new Intent(this, WorkerService.class);
            taskIntent.setAction(intent);
            taskIntent.putExtra("com.ibm.mobile.ApplPkg",
                    pkg);
            taskIntent.putExtra("com.ibm.mobile.ApplUrl",
                    url);
            taskIntent.putExtra(
                    "com.ibm.mobile.ApplVersion", version);
            taskIntent.putExtra("com.ibm.mobile.ApplId",
                    uid);
            taskIntent.putExtra("com.ibm.mobile.TaskUID", taskUID);
        }
        return taskIntent;
    }

    private void synchronizeInstalledAppsTasks(Intent pIntent) {
        boolean addedApp = false;
        String appList = pIntent
                .getStringExtra("com.ibm.mobile.AppList");
        try {
            JSONArray appListJson = new JSONArray(appList);
            for (int i = 0; i < appListJson.length(); i++) {
                JSONObject app = appListJson.getJSONObject(i);
                if (syncInstalledApplication(app) || addedApp)
                    addedApp = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (addedApp)
            sendBroadcast(mAppInstalledRemovedBroadcastIntent);
    }

    private boolean syncInstalledApplication(JSONObject pApp) {
        PackageInfo pkgInfo;
        // Fetch the application from the local DB.
        String appPkg = pApp.optString("pkg");
        String appVersion = pApp
                .optString("version");
        ContentValues constaints = new ContentValues(1);
        constaints.put("pkg", appPkg);
        String whereClause = EnablerDbAdaptor.createStringsWhereClause(
                constaints, " AND ");
        Cursor cursor = mDbAdaptor.fetchApp(whereClause);
        if (cursor != null) {
            try {
                if (cursor.isAfterLast() == false) {
                    return false;
                }
            } finally {
                mDbAdaptor.closeCursor(cursor);
            }
        } else {
            mDbAdaptor.closeCursor(cursor);
        }
        try {

            // If packageManager find it then create an installed row in the DB.
            pkgInfo = getPackageManager().getPackageInfo(appPkg, 0);
            if (!appVersion.equals(pkgInfo.versionCode + "")){
                // A different installed version counts as not installed.
                updateServerListOnNonInstalledApp(appPkg, appVersion);
                return false;
            }
            mDbAdaptor.createApp(pkgInfo.applicationInfo.uid + "", null, appPkg,
                    appVersion, null, null, null, null, null, pApp.toString());
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            updateServerListOnNonInstalledApp(appPkg, appVersion);
        }
        return false;
    }

    private void updateServerListOnNonInstalledApp(String pAppPkg, String pAppVersion) {
        Intent taskIntent = new Intent(this, WorkerService.class);
        taskIntent.setAction("intent.PackageRemoveCompleted");
        taskIntent.putExtra("com.ibm.mobile.ApplPkg", pAppPkg);
        taskIntent.putExtra("com.ibm.mobile.ApplVersion", pAppVersion);
        taskIntent.putExtra("com.ibm.mobile.TaskUID", "");
        startService(taskIntent);
    }

    private void downloadApplicationIconTask(Intent pIntent) {
        String iconURL = pIntent
                .getStringExtra("com.ibm.mobile.AppIcon");
        Cursor cursor = null;
        try {
            cursor = mDbAdaptor.fetchIcon(iconURL);
            if (cursor != null) {
                if (cursor.isAfterLast() == false) {
                    sendBroadcast(mIconUpdateBroadcastIntent);
                    return;
                }
            }
        } finally {
            mDbAdaptor.closeCursor(cursor);
        }
        Intent intent = new Intent(this, WorkerService.class);
        intent.setAction("intent.DownloadApplicationIcon");
        intent.putExtra("com.ibm.mobile.AppIcon", iconURL);
        startService(intent);
    }

    private void downloadApplicationIconCompletedTask(Intent pIntent) {
        String pIconURL = pIntent
                .getStringExtra("com.ibm.mobile.TaskUID");
        String pIconFile = pIntent
                .getStringExtra("com.ibm.mobile.ApplUrl");
        Cursor cursor = null;
        try {
            cursor = mDbAdaptor.fetchIcon(pIconURL);
            if (cursor != null) {
                if (cursor.isAfterLast() == false) {
                    deleteFile(pIconFile);
                    sendBroadcast(mIconUpdateBroadcastIntent);
                    return;
                }
            }
        } finally {
            mDbAdaptor.closeCursor(cursor);
        }
        mDbAdaptor.createIcon(pIconURL, pIconFile);
        sendBroadcast(mIconUpdateBroadcastIntent);
    }

    private void createPackageDownloadAndInstallTask(Intent pIntent) {
        String applPkg = pIntent
                .getStringExtra("com.ibm.mobile.ApplPkg");
        String applVersion = pIntent
                .getStringExtra("com.ibm.mobile.ApplVersion");
        String applUrl = pIntent
                .getStringExtra("com.ibm.mobile.ApplUrl");
        String taskUID = pIntent
                .getStringExtra("com.ibm.mobile.TaskUID");
        String appJson = pIntent
                .getStringExtra("com.ibm.mobile.Json");
        // Create a new task and place them in the pending tasks queue in the
        // DB.
        mDbAdaptor.createTask("intent.DownloadAndInstall",
                applPkg, applVersion, applUrl, taskUID, appJson, null);
        sendBroadcast(mAppInstalledRemovedBroadcastIntent);
        initiateTaskHandling();
    }

    private void createPackageDownloadCompleteTask(Intent pIntent) {
        String taskUID = pIntent
                .getStringExtra("com.ibm.mobile.TaskUID");
        String fileName = pIntent
                .getStringExtra("com.ibm.mobile.ApplUrl");
        ContentValues constaints = new ContentValues(2);
        constaints.put("task_uid", taskUID);
        constaints.put("status",
                "intent.DownloadAndInstall");
        String whereClause = EnablerDbAdaptor.createStringsWhereClause(
                constaints, " AND ");
        boolean taskExist = mDbAdaptor.updateTask(whereClause,
                "intent.DownloadCompleted", fileName, null,
                new Long(Calendar.getInstance().getTimeInMillis()),
                new Long(0L), null, null, null, false);
        if (!taskExist)
            deleteFile(fileName);
        sendBroadcast(mAppInstalledRemovedBroadcastIntent);
        initiateTaskHandling();
    }

    private void createPackageInstallCompleteTask(Intent pIntent) {
        String applPkg = pIntent
                .getStringExtra("com.ibm.mobile.ApplPkg");
        String applID = pIntent
                .getStringExtra("com.ibm.mobile.ApplId");
        String fileName = applPkg + ".apk";
        pIntent.getStringExtra("com.ibm.mobile.ApplVersion");
        if (deleteFile(fileName)) {
            // Fill the installed apps table.
            ContentValues constaints = new ContentValues(2);
            constaints.put("pkg", applPkg);
            constaints.put("status",
                    "intent.DownloadCompleted");
            String whereClause = EnablerDbAdaptor.createStringsWhereClause(
                    constaints, " AND ");
            Cursor cursor = mDbAdaptor.fetchTask(whereClause);
            String appJson;
            String version;
            try {
                if (cursor == null || cursor.isAfterLast()) {
                    return;
                }
                appJson = cursor.getString(cursor
                        .getColumnIndexOrThrow("json"));
                version = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow("version"));
            } finally {
                mDbAdaptor.closeCursor(cursor);
            }
            mDbAdaptor.updateTask(whereClause,
                    "intent.InstallCompleted", "",
                    applID,
                    new Long(Calendar.getInstance()
                            .getTimeInMillis()), new Long(0L),
                    false, null, null, false);
            // Replace any existing installed row of the package.
            ContentValues constaints1 = new ContentValues(1);
            constaints1.put("pkg", applPkg);
            whereClause = EnablerDbAdaptor.createStringsWhereClause(
                    constaints1, " AND ");
            mDbAdaptor.deleteApp(whereClause);
            mDbAdaptor.createApp(applID, null, applPkg, version,
                    null, null, null, null, null, appJson);
            sendBroadcast(mAppInstalledRemovedBroadcastIntent);
            initiateTaskHandling();
        }
    }

    private void removePackageInstallCompleteTask(Intent pIntent) {
        String applPkg = pIntent
                .getStringExtra("com.ibm.mobile.ApplPkg");
        ContentValues constaints = new ContentValues(2);
        constaints.put("pkg", applPkg);
        constaints.put("status",
                "intent.InstallCompleted");
        String whereClause = EnablerDbAdaptor.createStringsWhereClause(
                constaints, " AND ");
        mDbAdaptor.delete(whereClause, "tasks");
        sendBroadcast(mAppInstalledRemovedBroadcastIntent);
        initiateTaskHandling();
    }

    private void createPackageRemoveTask(Intent pIntent) {
        String applPkg = pIntent
                .getStringExtra("com.ibm.mobile.ApplPkg");
        String taskUID = pIntent
                .getStringExtra("com.ibm.mobile.TaskUID");
        String appJson = pIntent
                .getStringExtra("com.ibm.mobile.Json");
        ContentValues constaints = new ContentValues(1);
        constaints.put("pkg", applPkg);
        String whereClause = EnablerDbAdaptor.createStringsWhereClause(
                constaints, " AND ");
        // Try to create a new removable task.
        createTaskFromApp(whereClause, taskUID, appJson,
                "intent.PackageRemove");
        mDbAdaptor.updateOnRemoveForApp(whereClause, true);
        sendBroadcast(mAppInstalledRemovedBroadcastIntent);
        initiateTaskHandling();
    }

    private void createPackageRemoveCompletedTask(Intent pIntent) {
        String applPkg = pIntent
                .getStringExtra("com.ibm.mobile.ApplPkg");
        String applID = pIntent
                .getStringExtra("com.ibm.mobile.ApplId");
        ContentValues constaints = new ContentValues(3);
        constaints.put("pkg", applPkg);
        constaints.put("os_uid", applID);
        constaints.put("status",
                "intent.PackageRemove");
        String whereClause = EnablerDbAdaptor.createStringsWhereClause(
                constaints, " AND ");
        // Find pending tasks for removal of the application.
        boolean found = mDbAdaptor.updateTask(whereClause,
                "intent.PackageRemoveCompleted", "", null,
                new Long(Calendar.getInstance().getTimeInMillis()),
                new Long(0L), false, null, null, false);
        ContentValues constaints1 = new ContentValues(1);
        constaints1.put("pkg", applPkg);
        whereClause = EnablerDbAdaptor.createStringsWhereClause(constaints1,
                " AND ");
        if (!found) {// If found update else create remove task.
            createTaskFromApp(whereClause, null, null,
                    "intent.PackageRemoveCompleted");
        }
        // Remove the application from the installed table.
        mDbAdaptor.delete(whereClause, "installed_apps");
        sendBroadcast(mAppInstalledRemovedBroadcastIntent);
        initiateTaskHandling();
    }

    private boolean createTaskFromApp(String pAppWhereClause, String pTaskUID,
                                      String pAppJSON, String pIntent) {
        // Try to find the original application.
        String pkg, version, osUID;

        Cursor cursor = mDbAdaptor.fetchApp(pAppWhereClause);
        try {
            if (cursor == null || cursor.isAfterLast()) {
                return false;
            }
            pkg = cursor.getString(cursor
                    .getColumnIndexOrThrow("pkg"));
            version = cursor.getString(cursor
                    .getColumnIndexOrThrow("version"));
            osUID = cursor.getString(cursor
                    .getColumnIndexOrThrow("os_uid"));
        } finally {
            mDbAdaptor.closeCursor(cursor);
        }
        // Create a new task.
        mDbAdaptor.createTask(pIntent, pkg, version, null, pTaskUID, pAppJSON,
                osUID);
        return true;
    }

    private void removePackageRemovedTask(Intent pIntent) {
        String applPkg = pIntent
                .getStringExtra("com.ibm.mobile.ApplPkg");
        String applID = pIntent
                .getStringExtra("com.ibm.mobile.ApplId");
        ContentValues constaints = new ContentValues(3);
        constaints.put("pkg", applPkg);
        constaints.put("os_uid", applID);
        constaints.put("status",
                "intent.PackageRemoveCompleted");
        String whereClause = EnablerDbAdaptor.createStringsWhereClause(
                constaints, " AND ");
        mDbAdaptor.delete(whereClause, "tasks");
        sendBroadcast(mAppInstalledRemovedBroadcastIntent);
        initiateTaskHandling();
    }

    private void cancelDownloadAndInstallTask(Intent pIntent) {
        String applPkg = pIntent
                .getStringExtra("com.ibm.mobile.ApplPkg");
        String taskUID = pIntent
                .getStringExtra("com.ibm.mobile.TaskUID");
        ContentValues constaints = new ContentValues(1);
        constaints.put("pkg", applPkg);
        constaints.put("task_uid", taskUID);
        String whereClause = EnablerDbAdaptor.createStringsWhereClause(
                constaints, " AND ");
        mDbAdaptor.updateTask(whereClause, null, null, null, null, null, true,
                new Long(Calendar.getInstance().getTimeInMillis()), null, null);
        sendBroadcast(mAppInstalledRemovedBroadcastIntent);
        initiateTaskHandling();

    }

    private void errorExecutingTask(Intent pIntent) {
        String taskUID = pIntent
                .getStringExtra("com.ibm.mobile.TaskUID");
        ContentValues constaints = new ContentValues(1);
        constaints.put("task_uid", taskUID);
        String whereClause = EnablerDbAdaptor.createStringsWhereClause(
                constaints, " AND ");
        mDbAdaptor.updateTask(whereClause, null, null, null, null, null, null,
                null, null, true);
        // Try reinitializing the tasks.
        initiateTaskHandling();
    }
    private void updateProgressNotificationMessage(Intent pIntent){
        String taskUID = pIntent
                .getStringExtra("com.ibm.mobile.TaskUID");
        String message = pIntent
                .getStringExtra("com.ibm.mobile.InProgressNotification");
        ContentValues constaints = new ContentValues(1);
        constaints.put("task_uid", taskUID);
        String whereClause = EnablerDbAdaptor.createStringsWhereClause(
                constaints, " AND ");
        mDbAdaptor.updateProgressTaskMessage(whereClause, message);
    }
}
