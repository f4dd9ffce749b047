package com.ibm.mobile.application.network;

/**
 * Receives the answer to a DELETE request.
 */
public interface IDeleteResponseHandler {
    void onDeleteComplete(int pResult, String pId, String pUid);
}
