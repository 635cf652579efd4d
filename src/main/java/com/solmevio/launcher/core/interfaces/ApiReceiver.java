/*
 * Callback contract for a Retrofit request with three outcomes: a received answer, a failure, or a
 * network error.
 */
package com.solmevio.launcher.core.interfaces;

import retrofit2.Response;

public interface ApiReceiver {

    void onReceiveAnswer(Response response);

    void onFailure();

    void onNetworkError();
}
