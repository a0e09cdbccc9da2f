package com.obrotec.app.client;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PmpAPIClient {

    /**
     * The setting that holds the back end's base URL; without it the app calls this machine.
     */
    public static final String BASE_URL_PROPERTY = "pmp.api.url";

    /**
     * Built on the first call only, so BASE_URL_PROPERTY must be set before then; later changes to
     * it have no effect.
     */
    private static PmpAPI sPmpAPI;

    public static PmpAPI getPmpAPI() {
        if (sPmpAPI == null) {
            // Made once, so every answer goes to the same main-thread queue.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            sPmpAPI = new Retrofit.Builder()
                    .baseUrl(System.getProperty(BASE_URL_PROPERTY, "http://localhost:8080/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    // Answers are handed to the main thread, which the screens' callbacks need,
                    // wherever Retrofit runs.
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable pCommand) {
                            // Answers run on the main thread in the order they were posted.
                            mainHandler.post(pCommand);
                        }
                    })
                    .build()
                    .create(PmpAPI.class);
        }
        return sPmpAPI;
    }
}
