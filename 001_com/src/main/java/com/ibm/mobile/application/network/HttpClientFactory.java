package com.ibm.mobile.application.network;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The HTTP client shared by the threads of the application.
 * 
 */
@SuppressWarnings("deprecation")
public class HttpClientFactory {
    private final static int TIMEOUT_MILLISEC = 30 * 1000;

    private static DefaultHttpClient mClient = null;

    /**
     * @param pURL
     *            the URL the client is for; http and https are both served by the one client.
     * @return the client, created on first use
     */
    public static synchronized HttpClient getThreadSafeClient(String pURL) {
        if (mClient == null) {
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLISEC);
            HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLISEC);
            mClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
        }
        return mClient;
    }

    /**
     * Close the connections of the client; the next call gets a new client (e.g. after the credentials changed).
     */
    public static synchronized void resetHTTPClient() {
        if (mClient != null) {
            mClient.getConnectionManager().shutdown();
            mClient = null;
        }
    }
}
