package com.cyvazo.sdk.smartlook.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks the server whether this app may record; the device part describes the device and SDK.
 */
public final class CheckRequest {

    private final String key;
    private final String vid;
    private final String uid;
    private JsonObject sessionProps;
    /**
     * A new DeviceInfo for each request, created before the constructor body runs.
     */
    private final DeviceInfo deviceInfo = new DeviceInfo();

    /**
     * Props arrive as a JSON string and are sent parsed, as IdentifyRequest does; malformed or
     * missing props are left out.
     */
    public CheckRequest(@NotNull String key, @Nullable String vid, @Nullable String uid, @Nullable String props) {
        this.key = key;
        this.vid = vid;
        this.uid = uid;
        try {
            // Props that parse but are not an object, such as an array, also throw here and are
            // left out.
            this.sessionProps = new JsonParser().parse(props).getAsJsonObject();
        } catch (Exception e) {
            this.sessionProps = null;
        }
    }
}
