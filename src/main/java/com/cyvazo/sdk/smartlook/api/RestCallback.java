/*
 * Adapts Retrofit callbacks to a two-method listener. A response counts as success only when the
 * HTTP code is 200, the body is present and its ok flag is true. Every other outcome, including
 * transport failures, is reported as a bare onError with no details. The listener is fixed at
 * construction.
 */
package com.cyvazo.sdk.smartlook.api;

import com.cyvazo.sdk.smartlook.model.ApiResponse;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class RestCallback<T extends ApiResponse> implements Callback<T> {
    @NotNull
    private final Listener<T> listener;
    public static final Companion Companion = new Companion(null);

    /**
     * Receives the parsed body on success; onError carries no cause, so callers cannot tell HTTP
     * errors from network failures.
     */
    public interface Listener<T> {
        void onSuccess(T t);

        void onError();
    }

    public final void onResponse(@NotNull Call<T> call, @NotNull Response<T> response) {
        Intrinsics.checkParameterIsNotNull(call, "call");
        Intrinsics.checkParameterIsNotNull(response, "response");
        T body = response.body();
        // Example: a 200 response whose body has ok false, or a 204 with no body, goes to onError;
        // only a 200 with ok true reaches onSuccess.
        if (response.code() != 200 || body == null || !body.getOk()) {
            this.listener.onError();
        } else {
            this.listener.onSuccess(body);
        }
    }

    public final void onFailure(@NotNull Call<T> call, @NotNull Throwable t) {
        Intrinsics.checkParameterIsNotNull(call, "call");
        Intrinsics.checkParameterIsNotNull(t, "t");
        this.listener.onError();
    }

    public RestCallback(@NotNull Listener<T> listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.listener = listener;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
