/*
 * Retrofit endpoints on the launcher backend. Each GET returns a JSON string array. The query is
 * by branch, by version, by download link, or by nothing at all.
 */
package com.solmevio.launcher.core.interfaces;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {
    @GET("/getLastVersion")
    Call<String[]> getLastVersion(@Query("Branch") String branch);

    @GET("/getBranches")
    Call<String[]> getBranches();

    @GET("/getLink")
    Call<String[]> getLink(@Query("Version") String version);

    @GET("/getMD5")
    Call<String[]> getMD5(@Query("Link") String link);
}
