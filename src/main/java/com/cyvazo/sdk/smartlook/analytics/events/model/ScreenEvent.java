/*
 * Screen view event built on Event. The Companion maps a view state to an event type and wraps a
 * view type into a small JSON object. The constructor then replaces the base defaults with the
 * caller's id, screen name, type and duration, and recomputes the time.
 */
package com.cyvazo.sdk.smartlook.analytics.events.model;

import kotlin.jvm.internal.Intrinsics;

import com.cyvazo.sdk.smartlook.core.ServiceLocator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public final class ScreenEvent extends Event {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        @NotNull
        public final String viewStateToEventType(@NotNull String viewState) {
            Intrinsics.checkParameterIsNotNull(viewState, "viewState");
            if (Intrinsics.areEqual(viewState, "start")) {
                return "url";
            }
            return "url_exit";
        }

        @NotNull
        public final JSONObject generateViewTypeJson(@NotNull String viewType) {
            Intrinsics.checkParameterIsNotNull(viewType, "viewType");
            JSONObject jSONObject = new JSONObject();
            // A JSONException is swallowed, so the returned object may lack the type key but is
            // never null.
            try {
                jSONObject.put("type", viewType);
            } catch (JSONException unused) {
            }
            return jSONObject;
        }
    }

    /**
     * Static forms of the Companion's methods, so Kotlin callers reach them on the class itself.
     */
    @NotNull
    public static final String viewStateToEventType(@NotNull String viewState) {
        return Companion.viewStateToEventType(viewState);
    }

    @NotNull
    public static final JSONObject generateViewTypeJson(@NotNull String viewType) {
        return Companion.generateViewTypeJson(viewType);
    }

    public ScreenEvent(@NotNull String id, @NotNull String screenName, long duration, @NotNull String type, @Nullable JSONObject properties) {
        // The base constructor runs first with the name Screen, so its generated id and default
        // type are overwritten just below.
        super("Screen", properties);
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(screenName, "screenName");
        Intrinsics.checkParameterIsNotNull(type, "type");
        super.setType(type);
        super.setId(id);
        super.setScreenName(screenName);
        // Recomputed without the base class's zero check: start 1000000 and now 1004200 give 4200.
        super.setTime(System.currentTimeMillis() - ServiceLocator.INSTANCE.getSessionHandler().getStartTime());
        super.setDuration(duration);
    }
}
