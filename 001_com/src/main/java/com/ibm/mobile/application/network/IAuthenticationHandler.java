package com.ibm.mobile.application.network;

/**
 * Receives the HTTP code of an authentication attempt.
 */
public interface IAuthenticationHandler {
    void onAuthenticationResult(int pResult);
}
