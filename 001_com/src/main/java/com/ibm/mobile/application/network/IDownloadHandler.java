package com.ibm.mobile.application.network;

/**
 * Receives the outcome of a file download.
 */
public interface IDownloadHandler {
    /** The download failed, pResult is the HTTP code (-1 when the server was not reached). */
    void onDownloadFail(int pResult, String pTaskUID);

    /** The file was downloaded to the context's private file pFileName. */
    void onDownloadComplete(String pFileName, String pTaskUID);
}
