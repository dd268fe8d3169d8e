/*
 * Gson request body for the identify call. It carries the vid, an optional uid and the session
 * properties parsed from a JSON string.
 */
package com.cyvazo.sdk.smartlook.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IdentifyRequest {

    private final String vid;
    private final String uid;
    private JsonObject sessionProps;

    public IdentifyRequest(@NotNull String vid, @Nullable String uid, @Nullable String props) {
        this.vid = vid;
        this.uid = uid;
        // A null props string, or one that is not a JSON object, makes parsing throw. sessionProps
        // then stays null, and default Gson leaves the field out.
        try {
            JsonParser parser = new JsonParser();
            this.sessionProps = parser.parse(props).getAsJsonObject();
        } catch (Exception e) {
            sessionProps = null;
        }
    }
}
