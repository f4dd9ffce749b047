package com.ibm.mobile.application.network;

import android.content.Context;
import android.os.Handler;

import org.json.JSONArray;

/**
 * The network calls of the installer: each runs in the calling thread and answers through its handler.
 * 
 */
public class NetworkUtilities extends BaseNetworkUtilities {

    /**
     * Download pURL to the private file pFileName of pContext; pDownloadHandler is called on pHandler.
     * 
     * @return the HTTP code, -1 if the server was not reached
     */
    public static int attemptDownload(String pURL, String pFileName, String pTaskUID, Handler pHandler, Context pContext,
            IDownloadHandler pDownloadHandler, String pUserid, String pPassword) {
        return download(pURL, pFileName, pTaskUID, pHandler, pContext, pDownloadHandler, pUserid, pPassword);
    }

    /**
     * GET the JSON array at pURL; pResponseHandler is called on pHandler when the server answers, or with -1 when the GET fails.
     */
    public static JSONArray attemptGet(String pURL, String pUserid, String pPassword, Handler pHandler, IRetrieveResponseHandler pResponseHandler) {
        return getData(pURL, pUserid, pPassword, pHandler, pResponseHandler);
    }
}
