/*
 * Empty subclass that reuses the inherited push-message service unchanged under this package.
 */
package com.ibm.appcenter;

public class GCMIntentService extends com.ralsalor.androidgap.push.GCMIntentService {

}
