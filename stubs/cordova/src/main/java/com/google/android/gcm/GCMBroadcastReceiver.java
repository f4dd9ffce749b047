/*
 * Stand-in for GCMBroadcastReceiver of Google's GCM client library (gcm.jar): the receiver
 * of Google Cloud Messaging's intents, which starts the application's <package>.GCMIntentService
 * with each intent it receives.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context pContext, Intent pIntent) {
		pIntent.setClassName(pContext, pContext.getPackageName() + ".GCMIntentService");
		pContext.startService(pIntent);
	}
}
