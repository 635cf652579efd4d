/*
 * Requests branches, the latest version, an MD5 and a download link from a REST API through
 * Retrofit, and reports each outcome to an ApiReceiver. onReceiveAnswer gets responses that pass
 * testAnswer. onFailure covers rejected responses, and transport errors while the device looks
 * online. onNetworkError covers transport errors while offline. Every request goes through
 * invoker, which rebuilds the API and posts the enqueue onto the main looper, so these methods
 * return at once and the receiver is called later.
 */
package com.solmevio.launcher.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;

import com.solmevio.launcher.core.core_interface;
import com.solmevio.launcher.core.interfaces.ApiReceiver;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class apiWorker {

    /**
     * Core's context must be non-null, because invoker needs its main looper.
     */
    public static void getBranchesFromServer(core_interface core, ApiReceiver receiver) {
        invoker(core.getContext(), new Runnable() {
            @Override
            public void run() {
                // The call is built inside the posted runnable, so it uses the API instance just
                // recreated by invoker.
                Call<String[]> call = RestApiInterface.getInstance().getApi().getBranches();
                call.enqueue(new Callback<String[]>() {
                    @Override
                    public void onResponse(Call<String[]> call, Response<String[]> response) {
                        if (testAnswer(response)) {
                            receiver.onReceiveAnswer(response);
                        } else {
                            receiver.onFailure();
                        }
                    }

                    @Override
                    public void onFailure(Call<String[]> call, Throwable t) {
                        onError(t, receiver, call);
                    }
                });
            }
        });

    }

    /**
     * Separates offline failures from others. isInternetAvailable answers true when it cannot
     * tell, so unknown cases are logged and reported as onFailure, not onNetworkError.
     */
    public static void onError(Throwable t, ApiReceiver receiver, Call call) {
        if (isInternetAvailable()) {
            PrintUtil.printCall(call);
            PrintUtil.printStackTrace(t);
            receiver.onFailure();
        } else {
            receiver.onNetworkError();
        }
    }

    /**
     * The branch is read when the runnable runs, not when this method is called, so it must be set
     * on core by then.
     */
    public static void getLastVersion(core_interface core, ApiReceiver receiver) {
        invoker(core.getContext(), new Runnable() {
            @Override
            public void run() {
                Call<String[]> call = RestApiInterface.getInstance().getApi().getLastVersion(core.getCurrentBranch());
                call.enqueue(new Callback<String[]>() {
                    @Override
                    public void onResponse(Call<String[]> call, Response<String[]> response) {
                        if (testAnswer(response)) {
                            receiver.onReceiveAnswer(response);
                        } else {
                            receiver.onFailure();
                        }
                    }

                    @Override
                    public void onFailure(Call<String[]> call, Throwable t) {
                        onError(t, receiver, call);
                    }
                });
            }
        });

    }

    /**
     * Accepts a response only if it is non-null, successful, has exactly code 200, and has a
     * non-null body with at least one element. A 204 response or an empty array is rejected.
     */
    public static Boolean testAnswer(Response<String[]> response) {
        if (response == null) {
            return false;
        }
        if (!response.isSuccessful()) {
            return false;
        }
        if (response.code() != 200) {
            return false;
        }
        if (response.body() == null) {
            return false;
        }

        return response.body().length >= 1;
    }

    /**
     * The try block covers only the synchronous part, CreateApi and posting to the handler.
     * Exceptions inside the posted runnable happen later on the main thread and are not caught
     * here.
     */
    public static void getMD5(core_interface core, ApiReceiver receiver) {
        try {
            invoker(core.getContext(), new Runnable() {
                @Override
                public void run() {
                    Call<String[]> call = RestApiInterface.getInstance().getApi().getMD5(core.getLink());
                    call.enqueue(new Callback<String[]>() {
                        @Override
                        public void onResponse(Call<String[]> call, Response<String[]> response) {
                            if (testAnswer(response)) {
                                receiver.onReceiveAnswer(response);
                            } else {
                                receiver.onFailure();
                            }
                        }

                        @Override
                        public void onFailure(Call<String[]> call, Throwable t) {
                            onError(t, receiver, call);
                        }
                    });
                }
            });

        } catch (Exception e) {
            PrintUtil.printStackTrace(e);
            receiver.onFailure();
        }
    }

    public static void getSource(core_interface core, ApiReceiver receiver) {
        try {
            invoker(core.getContext(), new Runnable() {
                @Override
                public void run() {
                    // The version comes from the core_interface singleton, not from the core
                    // argument passed in.
                    Call<String[]> call = RestApiInterface.getInstance().getApi().getLink(core_interface.getInstance().getLastVersion());
                    call.enqueue(new Callback<String[]>() {
                        @Override
                        public void onResponse(Call<String[]> call, Response<String[]> response) {
                            if ((testAnswer(response))) {
                                receiver.onReceiveAnswer(response);
                            } else {
                                receiver.onFailure();
                            }
                        }

                        @Override
                        public void onFailure(Call<String[]> call, Throwable t) {
                            onError(t, receiver, call);
                        }
                    });
                }
            });
        } catch (Exception e) {
            PrintUtil.printStackTrace(e);
            receiver.onFailure();
        }
    }

    /**
     * true - если имеется подключение к интернету (либо какоето крашитится)
     * false - если нет подключения к интернету
     */
    public static Boolean isInternetAvailable() {
        // A missing context or any exception gives true. The ConnectivityManager is only fetched
        // on API 23 and above, so older releases always report false.
        try {
            Context context = core_interface.getInstance().getContext();
            if (context != null) {
                ConnectivityManager cm = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                }
                NetworkInfo network = null;
                if (cm != null) {
                    network = cm.getActiveNetworkInfo();
                }
                return network != null && network.isConnected();
            }
            return true;
        } catch (Exception e) {
            PrintUtil.printStackTrace(e);
            return true;
        }
    }

    /**
     * CreateApi runs on the caller's thread before the runnable is posted. The runnable then runs
     * on the main thread, where enqueue makes the request asynchronous.
     */
    public static void invoker(Context context, Runnable runnable) {
        RestApiInterface.getInstance().CreateApi();
        Handler mainHandler = new Handler(context.getMainLooper());
        mainHandler.post(runnable);
    }


}
