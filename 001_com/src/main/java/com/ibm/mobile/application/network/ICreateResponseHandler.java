package com.ibm.mobile.application.network;

/**
 * Receives the answer to a POST request.
 */
public interface ICreateResponseHandler {
    void onPostComplete(int pResult, String pApplPkg, String pUid);
}
