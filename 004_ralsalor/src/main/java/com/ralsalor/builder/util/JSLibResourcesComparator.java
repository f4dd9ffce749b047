package com.ralsalor.builder.util;

import java.io.File;
import java.util.Comparator;
import java.util.HashMap;

/**
 * This comparator is used to push jslibs to the final bundle in a specific order.
 * Files not listed are sorted last.
 */
public class JSLibResourcesComparator implements Comparator<File> {

    /**
     * The position in this array is the sort key; a file earlier in the list always sorts before a
     * later one.
     */
    private static final String[] JSLIB_FILES_DEPENDENCY_ORDER = {
            // CSS files must appear before any other file
            "wlclient.css", "default.css", "alphacube.css", "debug.css",
            // JS files
            "cordova.js", "wljq.js",
            "base.js", "containerCommunicationAPI.js", "messages.js", "wlcommon.js", "busy.js",
            "diagnosticDialog.js", "deviceAuthentication.js", "window.js", "debug.js",
            "ralsalor.js", "gadgetCommunicationAPI.js", "wlclient.js", "wlfragments.js",
            "encryptedcache.js", "jsonstore.js", "checksum.js", "gap.js"};

    private final HashMap<String, Integer> indices = new HashMap<String, Integer>();

    public static final JSLibResourcesComparator INSTANCE = new JSLibResourcesComparator();

    private JSLibResourcesComparator() {
        int i = 0;
        for (String filename : JSLIB_FILES_DEPENDENCY_ORDER) {
            indices.put(filename, i++);
        }
    }

    @Override
    public int compare(File o1, File o2) {
        // Matching uses the bare file name, so equal names in different folders get the same rank.
        Integer idx1 = indices.get(o1.getName());
        Integer idx2 = indices.get(o2.getName());
        if (idx1 == null) idx1 = Integer.MAX_VALUE;
        if (idx2 == null) idx2 = Integer.MAX_VALUE;
        // Indices are never negative, so the difference stays within int range: 0 -
        // Integer.MAX_VALUE is -2147483647. Two unlisted files compare equal.
        return idx1 - idx2;
    }

}
