package com.ibm.mobile.installer.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ibm.mobile.R;
import com.ibm.mobile.application.network.ConnectionUtilities;
import com.ibm.mobile.application.network.HttpClientFactory;
import com.ibm.mobile.appman.api.IBMAppManConnection;
import com.ibm.mobile.appman.api.IBMRegisterDeviceResponse;
import com.ibm.mobile.installer.ConfigurationFactory;
import com.ibm.mobile.installer.Device;
import com.ibm.mobile.installer.LocalApplicationsRepository;
import com.ibm.mobile.installer.OSReceiver;
import com.ibm.mobile.installer.TasksManagerService;

import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstallerPlugin extends Plugin {
	private static final String TAG = InstallerPlugin.class.getName();
	
	public static final int LDPI = 0;
	public static final int MDPI = 1;
	public static final int HDPI = 2;
	public static final int XHDPI = 3;
	
	public static final String INIT_INFO = "initInfo";
	public static final String DOWNLOAD_ICON = "downloadIcon";
	public static final String INSTALL_APPLICATION = "installApplication";
	public static final String REMOVE_APPLICATION = "removeApplication";
	public static final String CANCEL_APPLICATION = "cancelApplication";
	public static final String SYNC_INSTALEED_APPS = "syncInstalledApplications";
	public static final String UPDATE_CONNECTION = "updateConnection";
	
	
	private static final String INIT_COMPLETE = "INIT_COMPLETE";	
	private static final String APPLICATION_LIST_UPDATE = "APPLICATION_LIST_UPDATE";
	private static final String APPLICATION_FEEDBACK_REQUEST = "FEEDBACK_REQUEST";
	private static final String ICON_LIST_UPDATE = "ICON_LIST_UPDATE";
	private static final String APPLICATION_CANCEL_UPDATE = "APPLICATION_CANCEL_UPDATE";
	private static final String APPLICATION_PROGRESSS_UPDATE = "APPLICATION_PROGRESSS_UPDATE";

	private static final String INVALID_URL = "INVALID_URL";	
	private static final String BAD_ARGUMENTS = "BAD_ARGUMENTS";
	private static final String NON_MARKET_DIS = "INSTALL_NON_MARKET_APPS_DISABLED";

	//Error codes that can be taken by the calling context
	private static final int SERVER_FAIL = 0;
	private static final int CONNECT_FAIL = -1;
	private static final int SECURITY_FAIL = -2;
	private static final int FAIL = -3;
	private static final int CONFIG_FAIL = -4;

	private String mCallbackId;
	private BroadcastReceiver mBroadcastReceiver;
	
	@Override
	public void setContext(CordovaInterface pCtx) {
		super.setContext(pCtx);
		
		// The callback id is cleared on every context change, so broadcasts that arrive before JS
		// calls initInfo again are dropped in updateInfo instead of going to a stale callback.
		mCallbackId = null;
		
		//create Intents filter and add Intents accordingly
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.ibm.mobile.installer.intent.ApplicationInstalledUpdate");
		iFilter.addAction("com.ibm.mobile.installer.intent.IconUpdateNotification");
		iFilter.addAction("com.ibm.mobile.installer.intent.ApplicationCancelOperationNotification");
		iFilter.addAction("com.ibm.mobile.installer.intent.ApplicationProgressNotifications");
		iFilter.addAction("com.ibm.mobile.installer.intent.RequestFeedback");
		
		//if mBroadcastReceiver is null create it
		if(mBroadcastReceiver == null){
			// The receiver is created and registered only once; later setContext calls reuse it
			// and do not register it a second time.
			mBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context pContext, Intent pIntent) {
					String action = pIntent.getAction();
					Log.d(TAG, "onReceive action =  (" + action + ")");
					updateInfo(pIntent);
				}
			};
			//the activity where the plugin plugged
			pCtx.getActivity().registerReceiver(mBroadcastReceiver, iFilter);
			
		}
	}
	
	@Override
	public void onDestroy() {
		// Unregisters the receiver registered in setContext so the activity no longer delivers
		// these broadcasts to this plugin.
		cordova.getActivity().unregisterReceiver(mBroadcastReceiver);
	};
	
	
	/**
	 *This method will be called as a result of calling From java Script, 
	 *an implementation of this method will lead to the actual execution of the 
	 *Actual action/method that was called for using the Plugin. action should be a 
	 *String , pArgs holds the args need to execute the action and pCallbackId is callback 
	 *ID used when calling these back (if applicable).  
	 */
	@Override
	public PluginResult execute(String pAction, JSONArray pArgs, String pCallbackId) {
		PluginResult pluginResult;
		
		try{
			//create the result of this execute call according to the action passed 
			if(INIT_INFO.equals(pAction)){
				// Stored before the feedback broadcast below is sent, so updateInfo can route that
				// broadcast and all later ones to this JS callback.
				mCallbackId = pCallbackId;
				pluginResult =  new PluginResult(Status.OK, initInfo(pArgs));
				// The initInfo callback stays open; every later broadcast result in updateInfo is
				// delivered through it.
				pluginResult.setKeepCallback(true);
				
				//create feedback request Broadcast if any 
				createFeedbackRequestBroadcast(cordova.getActivity());
			}
			else if(INSTALL_APPLICATION.equals(pAction)){
				pluginResult =  installApplication(pArgs);
			}
			else if (REMOVE_APPLICATION.equals(pAction)){
				pluginResult =  removeApplication(pArgs);
			}
			else if(CANCEL_APPLICATION.equals(pAction)){
				pluginResult =  cancelApplication(pArgs);
			}
			else if(DOWNLOAD_ICON.equals(pAction)){
				pluginResult =  downloadIcon(pArgs);
			}
			else if(SYNC_INSTALEED_APPS.equals(pAction)){
				pluginResult =  synchronizeInstalledApps(pArgs);
			}
			else if(UPDATE_CONNECTION.equals(pAction)){
				
				// The HTTP client is reset before the new credentials are stored and used for
				// device registration.
				HttpClientFactory.resetHTTPClient();
				pluginResult = updateConnection(pArgs);
				
			}
			else{
				pluginResult =  new PluginResult(Status.INVALID_ACTION);
			}			
		}
		catch(IllegalArgumentException | JSONException excp){
			// Missing arguments (IllegalArgumentException from the extract helpers) and missing or
			// malformed JSON fields both surface to JS as BAD_ARGUMENTS.
			pluginResult = new PluginResult(Status.ERROR, BAD_ARGUMENTS);
		} catch (MalformedURLException e) {
			// Only downloadIcon lets MalformedURLException escape; updateConnection handles its
			// own.
			pluginResult = new PluginResult(Status.ERROR,INVALID_URL);
		}
		
		
		return pluginResult;
	}

	/**
	 *This helper method gets the intent from Activity received, and if its action matches the 
	 *feedback_request_intent string value, creates a new Intent with the Action 
	 *com.ibm.mobile.installer.intent.RequestFeedback carrying its extras, and  
	 *broadcasts it.
	 */
	public static void createFeedbackRequestBroadcast(Activity pActivity){
		Intent intent = pActivity.getIntent();
		//if action != null and equal to the FEEDBACK REQUEST
		if((intent.getAction() != null) && intent.getAction().equals(pActivity.getString(R.string.feedback_request_intent))){
			//Intent of feedback Request 
			Intent feedbackRequestIntent = new Intent("com.ibm.mobile.installer.intent.RequestFeedback");
			
			//put extractions from incoming intent to outgoing ones
			feedbackRequestIntent.putExtra("pkg", intent.getStringExtra("pkg"));
			
			String version = "";
			// Read through get().toString() so a non-String extra, such as an int, still becomes a
			// String; updateInfo reads these with getStringExtra, which would give null for other
			// types.
			if (intent.getExtras().get("version") != null) {
				version = intent.getExtras().get("version").toString();
			}
			feedbackRequestIntent.putExtra("version",version);
			
			// Without a stars extra the forwarded value is "0"; without a version it is "".
			String stars = "0";
			if (intent.getExtras().get("stars") != null) {
				stars = intent.getExtras().get("stars").toString();
			}
			feedbackRequestIntent.putExtra("stars",stars);
			
			// A missing comment is forwarded as "" rather than null. The pkg extra has no default
			// and may be forwarded as null.
			String comment =  intent.getStringExtra("comment");
			if(comment == null){
				comment = "";
			}
			
			feedbackRequestIntent.putExtra("comment",comment);
			//broadcast it		
			pActivity.sendBroadcast(feedbackRequestIntent);
		}
	}	
	
	
	//create JSON with all Needed information regarding Installed Apps, Icons List, and 
	//the Window attributes.
	//This method will be called from within Execute
	private JSONObject initInfo(JSONArray pArgs) throws JSONException{
		
		LocalApplicationsRepository rep = new LocalApplicationsRepository(cordova.getActivity());
		//pArgs 0 is the Device ID 
		String deviceID =  extractString(pArgs, 0);
		//set device ID
		Device.setId(this.cordova.getActivity(), deviceID);
		
		//construct json with all needed info to return it in a Call back 
		JSONObject info = new JSONObject();
		info.put("action", INIT_COMPLETE);
		// The id is read back from Device rather than echoing the argument, so JS receives
		// whatever Device stored.
		info.put("deviceId", Device.id(cordova.getActivity()));
		info.put("applicationList", rep.getApplications());
		info.put("iconList",rep.getAllIcons());
		info.put("inprogressList",rep.getInProgress());
		
		//getting window/screen attributes
		DisplayMetrics metrics = cordova.getActivity().getResources().getDisplayMetrics();
		
		// Screen size is reported in dp; for example 1280 px at density 2.0 gives 640.
		int height = Math.round(metrics.heightPixels/metrics.density);
		int width =  Math.round(metrics.widthPixels/metrics.density);
		int dpi = getDPI(metrics.densityDpi);
		
		info.put("width", width);
		info.put("height",height);
		info.put("dpi",dpi);
		
		//device type filter for Tasks
		info.put("filter", "&os=Android");
		
		return info;
	}
	

	private static int getDPI(int pDPI) {
		// Densities not matched below are MDPI by default; for example 213 dpi gives MDPI, while
		// 320 or 480 dpi gives XHDPI.
		int dpi = MDPI;
		if (pDPI == DisplayMetrics.DENSITY_LOW) {
			dpi = LDPI;
		} else if (pDPI == DisplayMetrics.DENSITY_MEDIUM) {
			dpi = MDPI;
		} else if (pDPI == DisplayMetrics.DENSITY_HIGH) {
			dpi = HDPI;
		} else if (pDPI > DisplayMetrics.DENSITY_HIGH) {
			dpi = XHDPI;
		} 
		return dpi;
	}	
	
	//Read the Broadcast Intent and based on its action send the data to Js, 
	//building the JSON for each case in a single place.
	//updateInfo will be called from the BroadcastReceiver registered in setContext
	private void updateInfo(Intent pIntent){
		//avoiding NPE
		if(mCallbackId != null){
			// The receiver filter holds exactly the five actions handled below. An action outside
			// them would still send an object with no "action" key.
			String action = pIntent.getAction();
			try{
				JSONObject info = new JSONObject();

				if("com.ibm.mobile.installer.intent.ApplicationInstalledUpdate".equals(action)){
					info.put("action", APPLICATION_LIST_UPDATE);
					LocalApplicationsRepository rep = new LocalApplicationsRepository(cordova.getActivity());
					info.put("applicationList", rep.getApplications());
					info.put("inprogressList",rep.getInProgress());
				}
				//if Icon update
				else if("com.ibm.mobile.installer.intent.IconUpdateNotification".equals(action)){
					info.put("action", ICON_LIST_UPDATE);
					LocalApplicationsRepository rep = new LocalApplicationsRepository(cordova.getActivity());
					info.put("iconList", rep.getAllIcons());
				}
				//if canceling Task 
				else if("com.ibm.mobile.installer.intent.ApplicationCancelOperationNotification".equals(action)){
			        info.put("action", APPLICATION_CANCEL_UPDATE);
			        String msg = pIntent.getStringExtra("com.ibm.mobile.TaskUID");
			        info.put("msg", msg);
				}
				//if progress update
				else if("com.ibm.mobile.installer.intent.ApplicationProgressNotifications".equals(action)){
				    info.put("action", APPLICATION_PROGRESSS_UPDATE);
				    String taskUID = pIntent.getStringExtra("com.ibm.mobile.TaskUID");
			        String msg = pIntent.getStringExtra("com.ibm.mobile.InProgressNotification");
			        info.put("msg", msg);
			        info.put("taskUid",taskUID);
				}
				//if Feedback request 
				else if("com.ibm.mobile.installer.intent.RequestFeedback".equals(action)){
					
					info.put("action", APPLICATION_FEEDBACK_REQUEST );
					info.put("pkg", pIntent.getStringExtra("pkg"));
					info.put("version", pIntent.getStringExtra("version"));
					info.put("stars", pIntent.getStringExtra("stars"));
					info.put("comment", pIntent.getStringExtra("comment"));
					
					
				}
				
				//return the info to the JS through Callback;
				PluginResult result = new PluginResult(Status.OK, info);
				result.setKeepCallback(true);
				success(result,mCallbackId);
			}
			catch (JSONException e) {
				// A JSON failure is reported on the same kept callback, so later updates can still
				// be delivered.
				PluginResult result = new PluginResult(Status.JSON_EXCEPTION);
				result.setKeepCallback(true);
				error(result,mCallbackId);
			}
		}
	}	

	
	/**
	*the synchronizeInstalledApps implementation is just a 
	*delegation of the array of Ids it self as args given on Java Script 
	*to Manager Service for execution
	*/
	private PluginResult synchronizeInstalledApps(JSONArray pArgs) throws IllegalArgumentException, JSONException {
		String applicationsListString = extractString(pArgs, 0);
		Log.d(TAG, "synchronizeInstalledApps (" + applicationsListString + ")");
		//parsing only checks that the argument is a valid JSON array
		JSONArray existingApplsArray = new JSONArray(applicationsListString);

		Intent intent = new Intent(cordova.getActivity(), TasksManagerService.class);
		intent.setAction("intent.synchronizeInstalledTasks");
		intent.putExtra("com.ibm.mobile.AppList", applicationsListString);
		cordova.getActivity().startService(intent);

		return new PluginResult(Status.OK);
	}

	/**
	*the download icon implementation is just a delegation of the Icon URL of the Application to download  
	*and associates on Java Script, 
	*to Manager Service for execution
	*/
	private PluginResult downloadIcon(JSONArray pArgs) throws JSONException, MalformedURLException {
		String iconURL =  extractString(pArgs, 0);
		Log.d(TAG, "downloadIcon (" + iconURL   + ")");
		// An invalid URL throws MalformedURLException, which becomes INVALID_URL, before the
		// service is started.
		ConnectionUtilities.validateURL(iconURL);
		
		Intent intent= new Intent(cordova.getActivity(), TasksManagerService.class);
		intent.setAction("intent.downloadApplicationIcon");
		intent.putExtra("com.ibm.mobile.AppIcon", iconURL);
		
		cordova.getActivity().startService(intent);
		return new PluginResult(Status.OK);
	}


	/**the cancelApplication implementation is just a 
	*delegation of the  Package name , TaskUID of the 
	*Application to cancel Task for it, associates on Java Script, 
	*to Manager Service for execution
	*/
	private PluginResult cancelApplication(JSONArray pArgs) throws IllegalArgumentException, JSONException {
		ApplicationProcessor appProcessor = new ApplicationProcessor(extractJSON(pArgs, 0));
		// The log line calls getVersion, so a descriptor without "version" fails with
		// BAD_ARGUMENTS even though the version is not forwarded.
		Log.d(TAG, "cancelApplication  (" + appProcessor.getPackage() + "," + appProcessor.getVersion() + ", " + appProcessor.getTaskUID() + ")");
		
		//sending Intent to Service delegating the canceling action  
		Intent intent = new Intent(cordova.getActivity(), TasksManagerService.class);
		intent.setAction("intent.removePackageRemovedTask");
		intent.putExtra("com.ibm.mobile.ApplPkg", appProcessor.getPackage());
		intent.putExtra("com.ibm.mobile.TaskUID", appProcessor.getTaskUID());
		cordova.getActivity().startService(intent);

		return new PluginResult(Status.OK);
	}

	
	/**the RemoveApplication implementation is just a 
	*delegation of the  Package name , TaskUID and JSON descriptor of the 
	*Application to return it in Task creation Intent, associates on Java Script, 
	*to Manager Service for execution
	*/
	private PluginResult removeApplication(JSONArray pArgs) throws IllegalArgumentException, JSONException {
		ApplicationProcessor appProcessor = new ApplicationProcessor(extractJSON(pArgs, 0));
		
		//the whole application Processor as a JSON back String
		String applicationString = appProcessor.getAsString();
		
		Log.d(TAG, "removeApplication  (" + appProcessor.getPackage() + "," + applicationString + ", " + appProcessor.getVersion() + ", " + appProcessor.getTaskUID() + ")");
		//Building Intent for creating the task on Manger Service
		Intent intent = new Intent(cordova.getActivity(), TasksManagerService.class);
		intent.setAction("intent.createPackageRemoveTask");
		intent.putExtra("com.ibm.mobile.TaskUID", appProcessor.getTaskUID());
		intent.putExtra("com.ibm.mobile.ApplPkg", appProcessor.getPackage());
		intent.putExtra("com.ibm.mobile.Json", applicationString);
		cordova.getActivity().startService(intent);

		return new PluginResult(Status.OK);
	}

	/**
	 * the installApplication implementation is just a 
	 * delegation of the  Package name , Version, TaskUID, JSON descriptor and install URL of the 
	 * Application to return it in Task creation Intent, associates on Java Script, 
	 * to Manager Service for execution
	 */
	private PluginResult installApplication(JSONArray pArgs) throws IllegalArgumentException, JSONException {
		ApplicationProcessor appProcessor = new ApplicationProcessor(extractJSON(pArgs, 0));
		String applicationString = appProcessor.getAsString();
		// Evaluating this log line requires the "os" field, so an install descriptor without "os"
		// is rejected with BAD_ARGUMENTS.
		Log.d(TAG, "installApplication  (" + appProcessor.getPackage() + "," + applicationString + ", " + appProcessor.getVersion() + ", " + appProcessor.getOS() +", " + appProcessor.getTaskUID() + ")");
		// If the setting is absent, it defaults to 0, so installation is treated as blocked.
		int nonMarketAppsSetting = Settings.Secure.getInt(cordova.getActivity().getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS ,0);
		
		Log.d(TAG, "INSTALL_NON_MARKET_APPS setting is " + nonMarketAppsSetting);
		PluginResult result;
		
		if ( nonMarketAppsSetting == 1) { 
			// Building Intent for creating the task on Manger Service
			Intent intent = new Intent(cordova.getActivity(), TasksManagerService.class);
			intent.setAction("intent.createPackageDownloadAndInstallTask");
			intent.putExtra("com.ibm.mobile.ApplPkg", appProcessor.getPackage());
			intent.putExtra("com.ibm.mobile.ApplVersion", appProcessor.getVersion());
			// The size is always sent as the string "0".
			intent.putExtra("com.ibm.mobile.ApplSize","0");
			intent.putExtra("com.ibm.mobile.TaskUID", appProcessor.getTaskUID());
			intent.putExtra("com.ibm.mobile.Json", applicationString);
			// This may be null when the descriptor has no remote_url and no "apk" or "zip" url
			// entry.
			intent.putExtra("com.ibm.mobile.ApplUrl", appProcessor.getInstallURL());
			cordova.getActivity().startService(intent);
			result = new PluginResult(Status.OK);
		} else {
			// Open the Settings Pane
			createInstallBlockedDialog();
			result = new PluginResult(Status.ERROR, NON_MARKET_DIS);
		}
		return result;
	}

	/**
	 * Stores the connection credentials and registers the device with the server.
	 */
	private PluginResult updateConnection(JSONArray pArgs) throws IllegalArgumentException, JSONException {
		PluginResult result;
		String username = extractString(pArgs, 0);
		String password = extractString(pArgs, 1);
		String serverURL = ConnectionUtilities.cleanURL(extractString(pArgs, 2));
		Log.d(TAG, "updateConnection  (" + serverURL + ")");
		ConfigurationFactory.setConnectionCredentials(serverURL, username, password);
		// Re-stores the current device id after the credentials change.
		Device.setId(cordova.getActivity(), Device.id(cordova.getActivity()));
		
		try {
			IBMAppManConnection conenction = IBMAppManConnection.create(cordova.getActivity(), username, password,serverURL);
			IBMRegisterDeviceResponse response = conenction.registerDeviceSync();
			IBMRegisterDeviceResponse.Status responseCode = response.getStatus();
			// Conflict is accepted the same as OK; both start the poll alarm and return OK.
			if (responseCode == IBMRegisterDeviceResponse.Status.STATUS_OK || responseCode == IBMRegisterDeviceResponse.Status.STATUS_CONFLICT){
				OSReceiver.createPollAlarm(cordova.getActivity());
				result = new PluginResult(Status.OK);
			} else {
				result = createErrorResponse(response);
			}
		} catch (MalformedURLException e) {
			// MalformedURLException is a subclass of IOException, so it must be caught first to be
			// reported as CONFIG_FAIL rather than CONNECT_FAIL.
			result = new PluginResult(Status.ERROR, createErrorObject(CONFIG_FAIL, e.getLocalizedMessage(), null));
		} catch (IOException e) {
			result = new PluginResult(Status.ERROR,createErrorObject(CONNECT_FAIL,e.getLocalizedMessage(), null));
		}
		return result;
	}


	
	/**
	 * Only called for statuses other than OK and CONFLICT. Any status without a case below gives
	 * an ERROR result carrying a null error object.
	 */
	private PluginResult createErrorResponse(IBMRegisterDeviceResponse pRes) {
		JSONObject errorObj = null;
		IBMRegisterDeviceResponse.Status responseCode = pRes.getStatus();

		try {
			switch (responseCode) {
			case STATUS_UNAUTHORIZED:
				errorObj = createErrorObject(SECURITY_FAIL, "STATUS_UNAUTHORIZED", HttpStatus.SC_UNAUTHORIZED);
				break;
			case STATUS_NOT_FOUND:
				errorObj = createErrorObject(SERVER_FAIL, "STATUS_NOT_FOUND", HttpStatus.SC_NOT_FOUND);
				break;
			case STATUS_INTERNAL_SERVER_ERROR:
				errorObj = createErrorObject(SERVER_FAIL, "STATUS_INTERNAL_SERVER_ERROR", HttpStatus.SC_INTERNAL_SERVER_ERROR);
				break;
			case STATUS_EXCEPTION_FAILED:
				errorObj = createErrorObject(SERVER_FAIL, "STATUS_EXCEPTION_FAILED", HttpStatus.SC_EXPECTATION_FAILED);
				break;
			default:
				break;
			}
			
		} catch (JSONException e) {
			// DO NOTHING JUST SEND BACK THE PLUGIN ERROR 			
		}
		// errorObj is null here if the status was unmapped or building the object threw
		// JSONException.
		return new PluginResult(Status.ERROR,errorObj);
	}

	
	/**
	 * Help Method for creating JSON ERROR OBJECT REQUIRED FOR Failed CALl Back.
	 * @param pErrorCode : Error Code to be inserted
	 * @param pMsg : Error MSG to be inserted
	 * @param pStatusCode : Status Code from the HTTP response to be Inserted if any 
	 * @return JSONObject representing the Error Object
	 */
	private JSONObject createErrorObject(int pErrorCode, String pMsg, Integer pStatusCode) throws JSONException{
		JSONObject error = new JSONObject();
		error.put("errorCode", pErrorCode);
		error.put("errorMsg", pMsg);
		// With a null status code, org.json's put removes the key, so the object has no "httpCode"
		// field.
		error.put("httpCode", pStatusCode);
		return error;
	}
	
		
	/**
     * Initial checking of arguments validity and create JSON from the String representation.
     * The position specifies the index in pArgs that this JSON object resides.
     */
    private JSONObject extractJSON(JSONArray pArgs, int pPosition) throws IllegalArgumentException, JSONException {
    	//checking arguments
        if (pArgs.length() < pPosition + 1) {
            throw new IllegalArgumentException(BAD_ARGUMENTS);
        } 
        // The element must itself be JSON object text; anything else throws JSONException, which
        // becomes BAD_ARGUMENTS.
        return new JSONObject(pArgs.getString(pPosition));    
    }
    
    /**
     * Initial checking of arguments validity and Pick the String
     * at the given position.
     * The position specifies the index in pArgs that this String resides.
     */
    private String extractString(JSONArray pArgs, int pPosition) throws IllegalArgumentException, JSONException {
    	//checking arguments
        if (pArgs.length() < pPosition + 1) {
            // For example, position 2 needs at least 3 elements.
            throw new IllegalArgumentException(BAD_ARGUMENTS);
        } 
        
        return pArgs.getString(pPosition);   
    }

	
	/**
	 * Help Method for create an Alert Dialog view and display on Main Activity, 
	 * and have proceeding button , in order to display it and direct the user
	 * to the enabling of the non-Market apps installations.
	 */
	private void createInstallBlockedDialog(){
		//Get the calling Activity
		final Activity activity = cordova.getActivity();
		//this ensure that the alert dialog will be created over the UI thread 
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//Alert Dialog builder according to Android API  for creating dialog view
				AlertDialog dialog = new AlertDialog.Builder(activity).create();
				// Setting Dialog Title and message
				dialog.setTitle("Install Blocked");
				dialog.setMessage("Your phone is set to block installtions of non-Market applications.\nPlease change this setting first.");
				// Setting Settings Button and an OnClick event handler for it
				dialog.setButton("Settings", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface pDialog, int pWhich) {
								//create intent and set the action according the SDK version OS 
								int apiLevel = android.os.Build.VERSION.SDK_INT;
								Intent intent = new Intent();
								// From Ice Cream Sandwich on, the unknown-sources toggle is under
								// Security settings; earlier releases have it under Application
								// settings.
								if (apiLevel >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
									intent.setAction(Settings.ACTION_SECURITY_SETTINGS);
								} else {
									intent.setAction(Settings.ACTION_APPLICATION_SETTINGS);
								}
								cordova.getActivity().startActivity(intent);
							}
				});

				// Setting Cancel Button and an OnClick event
				// handler for the Cancel Button
				dialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface pDialog, int pWhich) {
								//do nothing when the cancel button is clicked
							}
				});
			// Showing Alert Message
			dialog.show();
			}// run
		});// runOnUiThread
	}

	/**
	*Inner Class responsible for dealing with the Application Description given by the user
	*in JSON Format  it will apply all needed creates, check, and searching needed for the called
	*Method on it
	*/
	private class ApplicationProcessor{
		/**
		 * Each getter uses getString, so a missing key throws JSONException and fails the whole
		 * action with BAD_ARGUMENTS.
		 */
		final JSONObject mJSONDesc;
		
		public ApplicationProcessor(JSONObject pJSONDesc) {
			mJSONDesc = pJSONDesc;
		}
		
		
		public String getPackage() throws JSONException{
			return mJSONDesc.getString("pkg");	
		}
		
		public String getVersion() throws JSONException{
			return mJSONDesc.getString("version");	
		}
		
		public String getTaskUID() throws JSONException{
			return mJSONDesc.getString("task_uid");	
		}
		
		public String getOS() throws JSONException{
			return mJSONDesc.getString("os");	
		}

		/**
		 * @return String representing the Application descriptor JSON
		 * it self 
		 */
		public String getAsString() throws JSONException{
			return mJSONDesc.toString();	
		}
		
		/**
		 * @return String representing the Installation URL from the Application JSON descriptor 
		 */
		public String getInstallURL() throws JSONException{
			//the optional remote_url takes precedence over the url list
			String ret = mJSONDesc.optString("remote_url");
			if (ret == null || ret.equals("")) {
				ret = null;
				// Throws JSONException when there is no remote_url and no "url" array.
				JSONArray urls = mJSONDesc.getJSONArray("url");
				for(int urlIdx=0; urlIdx < urls.length();urlIdx++){
					JSONObject url = urls.getJSONObject(urlIdx);
					// The first entry whose rel is "apk" or "zip" wins; every entry checked needs
					// a "rel" field, and the matching one needs a "value" field.
					if(url.getString("rel").equals("apk") || url.getString("rel").equals("zip") ) {
						ret = url.getString("value");	
						break;
					}
				}	
			}
			// Returns null if no url entry matched.
			return ret;	
		}
	}
}
