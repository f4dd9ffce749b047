package com.ibm.mobile.installer;

import android.content.Intent;
import android.util.Log;

import com.ibm.mobile.appman.api.IBMRegisterAppCallbackHandler;
import com.ibm.mobile.appman.api.IBMRegisterAppResponse;
import com.ibm.mobile.appman.api.IBMRegisterDeviceResponse;

/**
 * Once the server unregistered an application (or did not know it), closes its Package Remove Completed task.
 * On failure the task stays and is retried.
 */
public class UnregisterAppCallback implements IBMRegisterAppCallbackHandler {
	private final WorkerService mContext;
	private final String mUid;

	public UnregisterAppCallback(WorkerService pContext, String pUid) {
		mContext = pContext;
		mUid = pUid;
	}

	@Override
	public void onAppResponse(IBMRegisterAppResponse pResponse) {
		IBMRegisterDeviceResponse.Status status = pResponse.getStatus();
		Log.d("IBMApplMgr", "Remove of " + pResponse.getPackage() + " (" + mUid + ") unregistered: " + status);
		if (status == IBMRegisterDeviceResponse.Status.STATUS_OK || status == IBMRegisterDeviceResponse.Status.STATUS_NOT_FOUND) {
			Intent intent = new Intent(mContext, TasksManagerService.class);
			intent.setAction("intent.removePackageRemovedCompletedTask");
			intent.putExtra("com.ibm.mobile.ApplPkg", pResponse.getPackage());
			intent.putExtra("com.ibm.mobile.ApplId", mUid);
			mContext.startService(intent);
		}
	}
}
