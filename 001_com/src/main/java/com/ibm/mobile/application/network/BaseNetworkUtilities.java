package com.ibm.mobile.application.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.AbstractHttpMessage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Network class utilities.
 * 
 */
public class BaseNetworkUtilities {
    public final static String LOG_TAG = "BaseNetworkUtilities";

    /**
     * Check if network is available
     */
    public static boolean isOnline(Context pContext) {
        ConnectivityManager manager = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo() returns null when no default network exists, so that case counts
        // as offline.
        return ni != null && ni.isAvailable();
    }

    /**
     * A method to prepare the authentication values.
     * 
     * @param pRequest
     *            the request to send HTTP request
     * @param pUsername
     *            the username
     * @param pPassword
     *            the user's password
     */
    protected static void addAuthenticationHeader(AbstractHttpMessage pRequest, String pUsername, String pPassword) {
        pRequest.setHeader("Authorization", getB64Auth(pUsername, pPassword));
    }

    /**
     * Builds an HTTP Basic header value. A null login or password becomes the text "null" through
     * string concatenation.
     */
    public static String getB64Auth(String login, String pass) {
        String source = login + ":" + pass;
        // NO_WRAP keeps the value on one line, since a header value cannot hold line breaks.
        // Example: "ab" and "cd" give "Basic YWI6Y2Q=".
        return "Basic " + Base64.encodeToString(source.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Send a query to a given URL and tries to authenticate. The HTTP status code returned by the URL is returned, this
     * method will return HttpStatus.SC_REQUEST_TIMEOUT if there was any exception.
     * 
     * @param pAuthURL
     *            URL to send query
     * @param pUsername
     *            the username
     * @param pPassword
     *            password/pass code
     * @return the HTTP return code if success, HttpStatus.SC_REQUEST_TIMEOUT on failure (Exceptions, cannot connect to the URL, etc.)
     */
    public static int authenticate(final String pAuthURL, String pUsername, String pPassword) {
        // Never returned: every path either stores the server status or 408.
        int result = -1;
        HttpGet httpget = new HttpGet(pAuthURL);
        addAuthenticationHeader(httpget, pUsername, pPassword);
        HttpResponse response = null;
        try {
            response = HttpClientFactory.getThreadSafeClient(pAuthURL).execute(httpget);
            result = response.getStatusLine().getStatusCode();
            // When http status is returned return the result.
        } catch (Throwable e) {
            Log.d(LOG_TAG, "Failed authenticate to server " + pAuthURL + "due to " + e.getMessage());
            // Every failure, runtime errors included, maps to 408, so a real 408 from the server
            // looks the same as an unreachable one.
            result = HttpStatus.SC_REQUEST_TIMEOUT;
        } finally {
            // Runs on every path so the response body is drained even when only the status was
            // read.
            releaseConnection(response);
        }
        return result;
    }

    protected static void sendAuthComplete(final int pRes, Handler pHandler, final IAuthenticationHandler pAuthHandler) {
        // Nothing is posted when either argument is null. Otherwise the callback runs later on the
        // handler's thread, not the caller's.
        if (pHandler != null && pAuthHandler != null) {
            pHandler.post(new Runnable() {
                public void run() {
                    pAuthHandler.onAuthenticationResult(pRes);
                }
            });
        }
    }

    public static JSONArray getData(String pURL, String pUserid, String pPassword) {
        // With no handler no callback fires; the caller sees only the returned array, null on any
        // failure.
        return getData(pURL, pUserid, pPassword, null, null);
    }

    /**
     * Send a GET querey to a given URL. The GET query is done and return the string and the HTTP return code through the pHandler handler.
     * 
     * @param pURL
     *            URL to send query
     * @param pUserid
     *            user email
     * @param pPassword
     *            password/pass code
     * @param pHandler
     *            the handler where the onGetComplete() method is called on. If the server answers, onGetComplete(code, JSONArray) is called, with a null JSONArray
     *            when the code is not Http 200. When the server cannot be reached or its answer is no JSON array, onGetComplete(-1, null) is called.
     */
    public static JSONArray getData(String pURL, String pUserid, String pPassword, Handler pHandler, final IRetrieveResponseHandler pResponseHandler) {
        // Each path posts exactly one onGetComplete: the status code on a server answer, -1 on any
        // exception. The returned array is non-null only after HTTP 200 with a body that parses.
        HttpGet httpget = new HttpGet(pURL);
        addAuthenticationHeader(httpget, pUserid, pPassword);
        HttpResponse response = null;
        InputStream is = null;
        JSONArray jArray = null;
        try {
            response = HttpClientFactory.getThreadSafeClient(pURL).execute(httpget);
            final int responseCode = response.getStatusLine().getStatusCode();
            // Status Code
            // The InputStream is always closed in the finally block in order to free up system resources.
            if (responseCode == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                is = entity.getContent();
                // The body is always decoded as UTF-8, whatever charset the response declares.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                Writer writer = new StringWriter();
                char[] buffer = new char[1024];
                int n = 0;
                while ((n = reader.read(buffer, 0, buffer.length)) != -1) {
                    writer.write(buffer, 0, n);
                }
                // Throws JSONException when the body is a JSON object or other non-array text;
                // that is reported as -1.
                jArray = new JSONArray(writer.toString());
                Log.d(LOG_TAG, "Retreived data from " + pURL + " with response code " + responseCode);
                sendGetComplete(responseCode, jArray, pHandler, pResponseHandler);
            } else {
                sendGetComplete(responseCode, null, pHandler, pResponseHandler);
            }
        } catch (IOException e) {
            Log.d(LOG_TAG, "Failed to get data from " + pURL + " due to IOException " + e.getMessage());
            sendGetComplete(-1, null, pHandler, pResponseHandler);
        } catch (JSONException e) {
            Log.d(LOG_TAG, "Failed to get data from " + pURL + " due to JSONException " + e.getMessage());
            sendGetComplete(-1, null, pHandler, pResponseHandler);
        } catch (Throwable e) {
            // Catches Errors as well, so even an out-of-memory failure reports -1 instead of
            // propagating.
            Log.d(LOG_TAG, "Failed to get data from " + pURL + " due runtime Exception " + e.getMessage());
            sendGetComplete(-1, null, pHandler, pResponseHandler);
        } finally {
            // The stream is closed before the connection is released.
            closeSilently(is);
            releaseConnection(response);
        }
        return jArray;
    }

    private static void sendGetComplete(final int pResponseCode, final JSONArray pResult, Handler pHandler, final IRetrieveResponseHandler pResponseHandler) {
        if (pHandler != null && pResponseHandler != null) {
            pHandler.post(new Runnable() {
                public void run() {
                    pResponseHandler.onGetComplete(pResponseCode, pResult);
                }
            });
        }
    }

    /**
     * Send a POST querey to a given URL. The POST query is done and return the string and the HTTP return code through the pHandler handler.
     * 
     * @param pURL
     *            URL to send query
     * @param pPayload
     *            the JSONObject object to send
     * @param pUserid
     *            user email
     * @param pPassword
     *            password/pass code
     * @param pResponseHandler
     *            the handler where the onPostComplete() method is called on when the server answers, with the HTTP code it returned.
     * 
     * @throws IOException
     *             if the server could not be reached.
     */
    public static int postData(String pURL, JSONObject pPayload, final String pApplPkg, final String pUid, String pUserid, String pPassword, Handler pHandler,
            final ICreateResponseHandler pResponseHandler) throws IOException {
        HttpPost httppost = new HttpPost(pURL);
        addAuthenticationHeader(httppost, pUserid, pPassword);
        HttpResponse response = null;
        // Unlike getData, failures throw rather than call back. onPostComplete fires only when the
        // server answers, with any status code, not only 2xx.
        int responseCode = -1;
        try {
            // A null payload throws here and leaves as an IOException from the Throwable branch.
            StringEntity jsonString = new StringEntity(pPayload.toString(), "UTF-8");
            httppost.setHeader("Content-Type", "application/json");
            httppost.setEntity(jsonString);
            response = HttpClientFactory.getThreadSafeClient(pURL).execute(httppost);
            responseCode = response.getStatusLine().getStatusCode();
            Log.d(LOG_TAG, "Posted data to " + pURL + " with payload " + pPayload + "user " + pUserid + " with response code " + responseCode);
            sendPostComplete(responseCode, pApplPkg, pUid, pHandler, pResponseHandler);
        } catch (IOException e) {
            Log.d(LOG_TAG, "Failed to post data to " + pURL + " due to " + e.getMessage());
            throw e;
        } catch (Throwable e) {
            Log.d(LOG_TAG, "Failed to get data from " + pURL + " due runtime Exception " + e.getMessage());
            // The original exception and its message are lost; callers only see this generic
            // IOException.
            throw new IOException("Unknown runtime exception while connecting to server");
        } finally {
            releaseConnection(response);
        }
        return responseCode;
    }

    private static void sendPostComplete(final int pResult, final String pApplPkg, final String pUid, Handler pHandler, final ICreateResponseHandler pResponseHandler) {
        if (pHandler != null && pResponseHandler != null) {
            pHandler.post(new Runnable() {
                public void run() {
                    pResponseHandler.onPostComplete(pResult, pApplPkg, pUid);
                }
            });
        }
    }

    /**
     * Send a DELETE querey to a given URL. The DELETE query is done and return the string and the HTTP return code through the pHandler handler.
     * 
     * @param pURL
     *            URL to send querey
     * @param pUserid
     *            user email
     * @param pPassword
     *            password/pass code
     * @param pHandler
     *            the handler where the onDeleteComplete() method is called on when the server answers, with the HTTP code it returned.
     */
    public static int deleteData(String pURL, final String pId, final String pUid, String pUserid, String pPassword, Handler pHandler, final IDeleteResponseHandler pResponseHandler)
            throws IOException {
        HttpDelete httpdelete = new HttpDelete(pURL);
        addAuthenticationHeader(httpdelete, pUserid, pPassword);
        HttpResponse response = null;
        // As with postData, callers get onDeleteComplete only when the server answers; every
        // failure throws IOException.
        int responseCode = -1;
        try {
            response = HttpClientFactory.getThreadSafeClient(pURL).execute(httpdelete);
            responseCode = response.getStatusLine().getStatusCode();
            // Status Code
            Log.d(LOG_TAG, "Sent DELETE request to " + pURL + " with response code " + responseCode);
            sendDeleteComplete(responseCode, pId, pUid, pHandler, pResponseHandler);
        } catch (IOException e) {
            Log.d(LOG_TAG, "Failed to send DELETE request to " + pURL + "due to " + e.getMessage());
            throw e;
        } catch (Throwable e) {
            Log.d(LOG_TAG, "Failed to get data from " + pURL + " due runtime Exception " + e.getMessage());
            throw new IOException("Unknown runtime exception while connecting to server");
        } finally {
            releaseConnection(response);
        }
        return responseCode;
    }

    private static void sendDeleteComplete(final int pResult, final String pId, final String pUid, Handler pHandler, final IDeleteResponseHandler pResponseHandler) {
        if (pHandler != null && pResponseHandler != null) {
            pHandler.post(new Runnable() {
                public void run() {
                    pResponseHandler.onDeleteComplete(pResult, pId, pUid);
                }
            });
        }
    }

    /**
     * Downlod a file and store it in the file pFileNmae, upon completion invoke the handler pDownlaodHandler.onDownloadComplete()
     * 
     * @param pURL
     *            Download from URL
     * @param pFileName
     *            the downloaded file name
     * @param pHandler
     *            the handler where the onDownloadComplete() is called.
     * @param pContext
     *            the context is used to store the downloaded file in the context private storage.
     * @param pDownlaodHandler
     *            onDownloadComplete() method is invoked on pHandler for both failure onDownloadFail() and success.
     * @param pUserid
     *            user email
     * @param pPassword
     *            password/pass code
     */
    public static int download(String pURL, final String pFileName, final String pTaskUID, Handler pHandler, Context pContext, final IDownloadHandler pDownlaodHandler, String pUserid,
            String pPassword) {
        HttpGet httpget = new HttpGet(pURL);
        addAuthenticationHeader(httpget, pUserid, pPassword);
        HttpResponse response = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        int responseCode = -1;
        try {
            // The file is created before the request, so every failure path below has to delete it
            // again to avoid leaving an empty or partial file.
            fos = pContext.openFileOutput(pFileName, Context.MODE_PRIVATE);
            bos = new BufferedOutputStream(fos);
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, "Downloading  file from " + pURL);
            }
            response = HttpClientFactory.getThreadSafeClient(pURL).execute(httpget);
            // Status Code
            responseCode = response.getStatusLine().getStatusCode();
            if (responseCode != HttpStatus.SC_OK) {
                // Both streams must be closed before deleteFile so nothing else writes to the
                // removed file.
                closeSilently(bos);
                closeSilently(fos);
                pContext.deleteFile(pFileName);
                sendDownloadFailed(responseCode, pTaskUID, pHandler, pDownlaodHandler);
            } else {
                HttpEntity entity = response.getEntity();
                is = entity.getContent();
                bis = new BufferedInputStream(is);
                // 100-byte chunks; the buffered streams around them do the real batching.
                byte[] buffer = new byte[100];
                int len = 0;
                while ((len = bis.read(buffer, 0, buffer.length)) != -1) {
                    bos.write(buffer, 0, len);
                }
                // Each stream is nulled once closed so the Throwable branch does not close it a
                // second time if a later close fails.
                bis.close();
                bis = null;
                is.close();
                is = null;
                bos.close();
                bos = null;
                fos.close();
                // Posted only after fos is closed, so the handler sees a complete file on disk.
                sendDownloadComplete(pFileName, pTaskUID, pHandler, pDownlaodHandler);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Reached when openFileOutput cannot create the file, before any request; responseCode
            // is still -1 and no file exists to delete.
            sendDownloadFailed(responseCode, pTaskUID, pHandler, pDownlaodHandler);
        } catch (Throwable e) {
            e.printStackTrace();
            closeSilently(bis);
            closeSilently(is);
            closeSilently(bos);
            closeSilently(fos);
            // Removes the partial file so a truncated download is never reported or left behind.
            pContext.deleteFile(pFileName);
            sendDownloadFailed(responseCode, pTaskUID, pHandler, pDownlaodHandler);
        } finally {
            releaseConnection(response);
        }
        // May be 200 even when copying the body failed afterwards; callers must rely on the
        // success or failure callback, not this value.
        return responseCode;
    }

    private static void sendDownloadFailed(final int pRes, final String pTaskUID, Handler pHandler, final IDownloadHandler pDownlaodHandler) {
        if (pHandler != null && pDownlaodHandler != null) {
            pHandler.post(new Runnable() {
                public void run() {
                    pDownlaodHandler.onDownloadFail(pRes, pTaskUID);
                }
            });
        }
    }

    private static void sendDownloadComplete(final String pFileName, final String pTaskUID, Handler pHandler, final IDownloadHandler pDownlaodHandler) {
        if (pHandler != null && pDownlaodHandler != null) {
            pHandler.post(new Runnable() {
                public void run() {
                    pDownlaodHandler.onDownloadComplete(pFileName, pTaskUID);
                }
            });
        }
    }

    /**
     * if pIs is not null safely close it and swallow any exception
     * 
     * @param pIs
     *            the stream to close, null ignored
     */
    private static void closeSilently(InputStream pIs) {
        if (pIs != null) {
            try {
                pIs.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * if pOs is not null safely close it and swallow any exception
     * 
     * @param pOs
     *            the stream to close, null ignored
     */
    private static void closeSilently(OutputStream pOs) {
        if (pOs != null) {
            try {
                pOs.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Close pResponse entity stream.
     * 
     * @param pResponse
     *            HTTP response to close
     */
    private static void releaseConnection(HttpResponse pResponse) {
        if (pResponse != null) {
            final HttpEntity entity = pResponse.getEntity();
            if (entity != null) {
                try {

                    // Reads any unread body so the connection can be reused. Errors are ignored
                    // because the call's result has already been decided.
                    entity.consumeContent();
                } catch (IOException e) {
                }
            }
        }
    }
}
