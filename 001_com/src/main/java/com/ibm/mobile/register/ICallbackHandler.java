package com.ibm.mobile.register;

import com.ibm.mobile.appman.api.IBMRegisterAppCallbackHandler;
import com.ibm.mobile.appman.api.IBMRegisterDeviceCallbackHandler;

/**
 * Receives the responses of an asynchronous registrator, for devices and applications.
 */
public interface ICallbackHandler extends IBMRegisterDeviceCallbackHandler, IBMRegisterAppCallbackHandler {
}
