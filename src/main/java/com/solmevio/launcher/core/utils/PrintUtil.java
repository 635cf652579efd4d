/*
 * Logging helpers for Retrofit calls and responses. print, printStackTrace and printServerCode
 * have empty bodies, so nothing is output.
 */
package com.solmevio.launcher.core.utils;

import retrofit2.Call;
import retrofit2.Response;

public class PrintUtil {

    public static final String tag = "LOG_CORE";
    public static final String error = "ERROR";

    // логирование отключено
    public static void print(String key, String value) {
    }

    public static void printStackTrace(Throwable ex) {
    }

    public static void printCall(Call<String[]> call) {
        // The null checks keep the helper from throwing when there is no call or no request.
        if (call != null && call.request() != null) {
            PrintUtil.print("RETROFIT CALL", call.request().toString());
        }
    }

    /**
     * Logs only when a body is present, and swallows any exception from the response.
     */
    public static void printResponse(Response response) {
        try {
            if (response != null && response.body() != null) {
                PrintUtil.print("RETROFIT RESPONSE", response.message());
            }
        } catch (Exception e) {
            PrintUtil.printStackTrace(e);
        }
    }


    public static void printServerCode(int code) {
    }
}
