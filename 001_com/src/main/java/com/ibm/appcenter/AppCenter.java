/*
 * Activity that loads the inherited container's main web file on creation and, on each new intent,
 * keeps that intent and sends a feedback-request broadcast.
 */
package com.ibm.appcenter;

import android.content.Intent;
import android.os.Bundle;

import com.ibm.mobile.installer.plugin.InstallerPlugin;
import com.ralsalor.androidgap.WLDroidGap;

public class AppCenter extends WLDroidGap {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        super.loadUrl(getWebMainFilePath());
    }

    @Override
    protected void onNewIntent(Intent pIntent) {
        // Stored first so later getIntent calls return this intent rather than the launching one.
        setIntent(pIntent);
        InstallerPlugin.createFeedbackRequestBroadcast(this);
    }
}
