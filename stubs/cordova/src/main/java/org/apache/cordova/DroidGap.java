/*
 * Stand-in for Apache Cordova 2.x's org.apache.cordova.DroidGap: the activity that hosts the page
 * in a WebView, creates the plug-ins listed in res/xml/plugins.xml
 * (<plugin name="service" value="class"/>) and bridges the page's calls to them.
 * The page calls cordovaBridge.exec(service, action, argsJson, callbackId) and receives each result
 * through its function cordova.callbackFromNative(callbackId, success, status, message, keepCallback).
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class DroidGap extends Activity implements CordovaInterface {
	private static final String TAG = "DroidGap";

	protected WebView appView;
	private final Map<String, Plugin> mPlugins = new LinkedHashMap<String, Plugin>();

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		appView = new WebView(this);
		appView.getSettings().setJavaScriptEnabled(true);
		appView.addJavascriptInterface(this, "cordovaBridge");
		setContentView(appView);
		loadPlugins();
	}

	private void loadPlugins() {
		int id = getResources().getIdentifier("plugins", "xml", getPackageName());
		if (id == 0) {
			return;
		}
		XmlResourceParser xml = getResources().getXml(id);
		try {
			for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
				if (event == XmlPullParser.START_TAG && "plugin".equals(xml.getName())) {
					String name = xml.getAttributeValue(null, "name");
					String className = xml.getAttributeValue(null, "value");
					try {
						Plugin plugin = (Plugin) Class.forName(className).newInstance();
						plugin.setContext(this);
						mPlugins.put(name, plugin);
					} catch (Exception e) {
						Log.e(TAG, "Plug-in " + name + " not created: " + className, e);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "plugins.xml not read", e);
		} finally {
			xml.close();
		}
	}

	/** Loads a page in the WebView. */
	public void loadUrl(String pUrl) {
		appView.loadUrl(pUrl);
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/** @return the plug-in registered under the service name, or null */
	public Plugin getPlugin(String pService) {
		return mPlugins.get(pService);
	}

	/** The page's call of a plug-in action; the result goes back to the page's callback. */
	@JavascriptInterface
	public void exec(String pService, String pAction, String pArgs, String pCallbackId) {
		Plugin plugin = mPlugins.get(pService);
		PluginResult result;
		if (plugin == null) {
			result = new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION);
		} else {
			try {
				result = plugin.execute(pAction, new JSONArray(pArgs), pCallbackId);
			} catch (JSONException e) {
				result = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
			}
		}
		sendPluginResult(result, pCallbackId);
	}

	/** Hands a result to the page's callback (a NO_RESULT is not sent). */
	public void sendPluginResult(PluginResult pResult, String pCallbackId) {
		int status = pResult.getStatus();
		if (status == PluginResult.Status.NO_RESULT.ordinal()) {
			return;
		}
		boolean success = status == PluginResult.Status.OK.ordinal();
		final String script = "cordova.callbackFromNative(" + JSONObject.quote(pCallbackId) + "," + success + ","
				+ status + "," + pResult.getMessage() + "," + pResult.getKeepCallback() + ");";
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				appView.evaluateJavascript(script, null);
			}
		});
	}

	@Override
	public void onDestroy() {
		for (Plugin plugin : mPlugins.values()) {
			plugin.onDestroy();
		}
		super.onDestroy();
	}
}
