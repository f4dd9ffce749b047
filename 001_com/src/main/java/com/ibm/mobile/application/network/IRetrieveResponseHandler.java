package com.ibm.mobile.application.network;

import org.json.JSONArray;

/**
 * Receives the answer to a GET request.
 */
public interface IRetrieveResponseHandler {
    /** pResult is the JSON array answered, null unless pResponseCode is 200. */
    void onGetComplete(int pResponseCode, JSONArray pResult);
}
