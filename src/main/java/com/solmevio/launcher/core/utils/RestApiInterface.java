/*
 * Holds the singleton Retrofit ApiService, built over OkHttp with a Gson converter against
 * Constants.BASE_URL. CreateApi must run before getApi, which returns null until then. Calling
 * CreateApi again replaces the service.
 */
package com.solmevio.launcher.core.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solmevio.launcher.core.interfaces.ApiService;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestApiInterface {
    private static final RestApiInterface instance = new RestApiInterface();

    public static RestApiInterface getInstance() {
        return instance;
    }

    ApiService api;

    public void CreateApi() {
        // All four timeouts are 255 seconds. callTimeout bounds the whole call, from connecting to
        // reading the body.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(255L, TimeUnit.SECONDS)
                .callTimeout(255L, TimeUnit.SECONDS)
                .readTimeout(255L, TimeUnit.SECONDS)
                .writeTimeout(255L, TimeUnit.SECONDS)
                .build();
        Gson gson = new GsonBuilder().create();
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .baseUrl(Constants.BASE_URL)
                .build();
        api = retrofit.create(ApiService.class);
    }

    public ApiService getApi() {
        return api;
    }
}
