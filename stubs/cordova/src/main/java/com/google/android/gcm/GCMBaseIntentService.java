/*
 * Stand-in for GCMBaseIntentService of Google's GCM client library (gcm.jar): the service
 * that receives the intents of Google Cloud Messaging and hands each message to onMessage.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	/** The action of an intent that carries a push message. */
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected final void onHandleIntent(Intent pIntent) {
		if (ACTION_RECEIVE.equals(pIntent.getAction())) {
			onMessage(this, pIntent);
		}
	}

	/** Called with each push message; its data are the intent's extras. */
	protected abstract void onMessage(Context pContext, Intent pIntent);
}
