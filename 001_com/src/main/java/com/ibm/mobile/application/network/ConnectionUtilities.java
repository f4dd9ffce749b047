package com.ibm.mobile.application.network;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * The URLs of the App Center server REST API, and their checks.
 * 
 */
public class ConnectionUtilities {
    /** Root of the REST API under the server URL. */
    private final static String REST = "/rest";

    /**
     * Check that pURL is a well formed URL.
     * 
     * @throws MalformedURLException
     *             if it is not
     */
    public static void validateURL(String pURL) throws MalformedURLException {
        if (pURL == null) {
            throw new MalformedURLException("No URL");
        }
        try {
            new URL(pURL).toURI();
        } catch (URISyntaxException e) {
            throw new MalformedURLException(e.getMessage());
        }
    }

    /**
     * @return pURL without surrounding blanks and trailing slashes
     */
    public static String cleanURL(String pURL) {
        if (pURL == null) {
            return null;
        }
        String url = pURL.trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /** POST a device here to register it, GET the user's devices. */
    public static String getDeviceRegisterURL(String pServerURL) {
        return pServerURL + REST + "/devices";
    }

    /** DELETE to unregister the device. */
    public static String getDeviceUnregisterURL(String pServerURL, String pDeviceID) {
        return getDeviceRegisterURL(pServerURL) + "/" + pDeviceID;
    }

    /** POST an application here once it is installed on the device. */
    public static String getPackageInstalledURL(String pServerURL, String pDeviceID) {
        return getDeviceUnregisterURL(pServerURL, pDeviceID) + "/applications";
    }

    /** DELETE once the application is removed from the device. */
    public static String getPackageRemovedURL(String pPackage, String pServerURL, String pDeviceID) {
        return getPackageInstalledURL(pServerURL, pDeviceID) + "/" + pPackage;
    }

    /** GET the updates available to the device. */
    public static String getUpdatesURL(String pServerURL, String pDeviceID) {
        return getDeviceUnregisterURL(pServerURL, pDeviceID) + "/updates";
    }

    /** The URL of a file that the server gives by a path relative to its URL. */
    public static String getDownloadURL(String pServerURL, String pPath) {
        return pServerURL + (pPath.startsWith("/") ? "" : "/") + pPath;
    }
}
