/*
 * Repeats the appcenter permission constant, with the same string value, in this package.
 */
package com.ibm.mobile;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.ibm.appcenter.permission.C2D_MESSAGE";
    }
}
