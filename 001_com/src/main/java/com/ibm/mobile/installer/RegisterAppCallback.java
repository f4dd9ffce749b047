package com.ibm.mobile.installer;

import android.content.Intent;
import android.util.Log;

import com.ibm.mobile.appman.api.IBMRegisterAppCallbackHandler;
import com.ibm.mobile.appman.api.IBMRegisterAppResponse;
import com.ibm.mobile.appman.api.IBMRegisterDeviceResponse;

/**
 * Once the server registered the install of an application, closes its Install Completed task.
 * On failure the task stays and is retried.
 */
public class RegisterAppCallback implements IBMRegisterAppCallbackHandler {
	private final WorkerService mContext;
	private final String mUid;

	public RegisterAppCallback(WorkerService pContext, String pUid) {
		mContext = pContext;
		mUid = pUid;
	}

	@Override
	public void onAppResponse(IBMRegisterAppResponse pResponse) {
		Log.d("IBMApplMgr", "Install of " + pResponse.getPackage() + " (" + mUid + ") registered: " + pResponse.getStatus());
		if (pResponse.getStatus() == IBMRegisterDeviceResponse.Status.STATUS_OK) {
			Intent intent = new Intent(mContext, TasksManagerService.class);
			intent.setAction("intent.removePackageInstallCompleteTask");
			intent.putExtra("com.ibm.mobile.ApplPkg", pResponse.getPackage());
			mContext.startService(intent);
		}
	}
}
