/*
 * Outcome of an authorization: success with one string, or failure.
 */
package com.pelbelia.common.pay;

public interface AuthCallback {

    void onSuccess(String url);

    void onFailed();
}
