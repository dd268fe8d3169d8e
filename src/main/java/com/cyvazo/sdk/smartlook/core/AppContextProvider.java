package com.cyvazo.sdk.smartlook.core;

import android.os.Handler;
import android.os.Looper;

import com.cyvazo.sdk.smartlook.api.Server;
import com.cyvazo.sdk.smartlook.api.service.RecorderApi;
import com.cyvazo.sdk.smartlook.api.service.UploadApi;
import com.cyvazo.sdk.smartlook.upload.ApiClient;
import com.cyvazo.sdk.smartlook.util.SdkPreferences;
import com.google.gson.Gson;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Process-wide network context: the server the SDK talks to, the shared Gson and the REST client.
 */
public final class AppContextProvider {
    /**
     * Replaced by changeServer or by a beta key; the REST client reads it when it is built.
     */
    @NotNull
    public static Server server = new Server(0);

    private AppContextProvider() {
    }

    public static final class JsonSerializer {
        /**
         * One Gson for the process; the REST client's converter uses this same instance.
         */
        private static final Gson gson = new Gson();
        private static ApiClient restHandler;

        private JsonSerializer() {
        }

        @NotNull
        public static Gson getInstance() {
            return gson;
        }

        /**
         * Built on first use, so the server and the HTTPS setting chosen before that are the ones
         * used. Callbacks run on the main thread, as the callers create Handlers in them.
         */
        @NotNull
        public static synchronized ApiClient getRestHandler() {
            // The client is built once and never rebuilt, so changing the server or the HTTPS
            // setting after the first call has no effect.
            if (restHandler == null) {
                final Handler mainHandler = new Handler(Looper.getMainLooper());
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl((SdkPreferences.isHttpsEnabled() ? "https://" : "http://") + server.getHost() + "/")
                        .client(new OkHttpClient())
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .callbackExecutor(new Executor() {
                            @Override
                            public void execute(Runnable command) {
                                // Always posted, even on the main thread, so a callback runs after
                                // the current message instead of inline.
                                mainHandler.post(command);
                            }
                        })
                        .build();
                restHandler = new ApiClient(retrofit.create(RecorderApi.class), retrofit.create(UploadApi.class));
            }
            return restHandler;
        }
    }
}
