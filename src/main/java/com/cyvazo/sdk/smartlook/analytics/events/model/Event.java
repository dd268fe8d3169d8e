/*
 * Analytics event model serialized with Gson. The constructor fills defaults, stamps creation and
 * session-relative times, copies the optional JSON properties into a map and records whether the
 * current session runs in the background. Subclasses call the constructor and then overwrite type,
 * id, screen name, time and duration through the setters. The timestamps and internal properties
 * read the session handler from ServiceLocator, so that handler must be available whenever an
 * event is constructed.
 */
package com.cyvazo.sdk.smartlook.analytics.events.model;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;
import com.cyvazo.sdk.smartlook.analytics.SessionInstance;
import com.cyvazo.sdk.smartlook.core.ServiceLocator;
import com.cyvazo.sdk.smartlook.util.SaltGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class Event {
    public static final Companion Companion = new Companion();
    /**
     * Marker meaning no duration was measured; the two-argument constructor leaves it in place.
     */
    public static final long UNSET_DURATION = -1L;
    @NotNull
    public static final String MOBILE_SOURCE_TYPE = "mobile";
    /**
     * Gson writes this field under the key pageUrl, and properties and internalProperties below
     * under props and internalProps.
     */
    @SerializedName("pageUrl")
    @Nullable
    private String screenName;
    @NotNull
    private String id;
    @Nullable
    private String value;
    /**
     * Milliseconds since the session start, while createdAt is wall-clock milliseconds at
     * construction.
     */
    private long time;
    private long createdAt;
    @SerializedName("props")
    @Nullable
    private Map<String, ? extends Object> properties;
    @SerializedName("internalProps")
    @Nullable
    private Map<String, ? extends Object> internalProperties;
    @NotNull
    private String type;
    private long duration;
    /**
     * Starts empty; SelectorEvent appends to this same list through its getter.
     */
    @NotNull
    private ArrayList<String> elements;
    @NotNull
    private final String sourceType;
    /**
     * Has no setter, so the name given to the constructor is kept for the event's life.
     */
    private final String name;

    public static final class Companion {
        private Companion() {
        }
    }

    @NotNull
    public final String getId() {
        return this.id;
    }

    public final void setId(@NotNull String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.id = str;
    }

    @Nullable
    public final String getScreenName() {
        return this.screenName;
    }

    public final void setScreenName(@Nullable String str) {
        this.screenName = str;
    }

    @NotNull
    public final ArrayList<String> getElements() {
        return this.elements;
    }

    public final void setElements(@NotNull ArrayList<String> arrayList) {
        Intrinsics.checkParameterIsNotNull(arrayList, "<set-?>");
        this.elements = arrayList;
    }

    @Nullable
    public final String getValue() {
        return this.value;
    }

    public final void setValue(@Nullable String str) {
        this.value = str;
    }

    public final long getTime() {
        return this.time;
    }

    public final void setTime(long j) {
        this.time = j;
    }

    public final long getCreatedAt() {
        return this.createdAt;
    }

    public final void setCreatedAt(long j) {
        this.createdAt = j;
    }

    public final long getDuration() {
        return this.duration;
    }

    public final void setDuration(long j) {
        this.duration = j;
    }

    @Nullable
    public final Map<String, Object> getProperties() {
        // Unchecked cast of the stored map; the same map object is returned, not a copy.
        return (Map<String, Object>) this.properties;
    }

    public final void setProperties(@Nullable Map<String, ? extends Object> map) {
        this.properties = map;
    }

    @Nullable
    public final Map<String, Object> getInternalProperties() {
        return (Map<String, Object>) this.internalProperties;
    }

    public final void setInternalProperties(@Nullable Map<String, ? extends Object> map) {
        this.internalProperties = map;
    }

    @NotNull
    public final String getType() {
        return this.type;
    }

    public final void setType(@NotNull String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.type = str;
    }

    @NotNull
    public final String getSourceType() {
        return this.sourceType;
    }

    /**
     * True only while type keeps the constructor default custom; subclasses replace it.
     */
    public final boolean isCustomEvent() {
        return Intrinsics.areEqual(this.type, "custom");
    }

    // The event time is relative to the session start; it stays 0 while no start time is known.
    private final void setupTimestamps() {
        this.createdAt = System.currentTimeMillis();
        long startTime = ServiceLocator.INSTANCE.getSessionHandler().getStartTime();
        this.time = startTime == 0 ? startTime : System.currentTimeMillis() - startTime;
    }

    private final void parseOutProperties(JSONObject jSONObject) {
        // A null JSON object leaves properties null rather than an empty map.
        if (jSONObject != null) {
            Map<String, Object> hashMap = new HashMap<>();
            Iterator<String> keys = jSONObject.keys();
            Intrinsics.checkExpressionValueIsNotNull(keys, "properties.keys()");
            while (keys.hasNext()) {
                String str = keys.next();
                try {
                    // Values are stored exactly as JSONObject.get returns them, nested objects
                    // included; a key whose lookup throws is skipped.
                    hashMap.put(str, jSONObject.get(str));
                } catch (JSONException unused) {
                }
            }
            this.properties = hashMap;
        }
    }

    private final void createInternalProperties() {
        Map<String, Object> hashMap = new HashMap<>();
        // The non-null check throws if no session is found, so construction fails in that case.
        SessionInstance session = ServiceLocator.INSTANCE.getSessionHandler().findSession("");
        Intrinsics.checkExpressionValueIsNotNull(session, "DIBusiness.sessionHandle…etMemoryCachedSession(\"\")");
        hashMap.put("isBackground", session.isBackgroundSession());
        this.internalProperties = hashMap;
    }

    @Override
    @NotNull
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Event{");
        sb.append("createdAt=");
        sb.append(this.createdAt);
        sb.append(", time=");
        sb.append(this.time);
        sb.append(", name='");
        sb.append(this.name);
        sb.append('\'');
        sb.append(", properties=");
        sb.append(this.properties);
        sb.append(", internalProps=");
        sb.append(this.internalProperties);
        sb.append(", type='");
        sb.append(this.type);
        sb.append('\'');
        sb.append(", duration=");
        sb.append(this.duration);
        sb.append("}");
        return sb.toString();
    }

    public Event(@NotNull String str, @Nullable JSONObject jSONObject) {
        Intrinsics.checkParameterIsNotNull(str, "name");
        this.name = str;
        this.id = SaltGenerator.generateToken();
        this.elements = new ArrayList();
        this.duration = UNSET_DURATION;
        this.type = "custom";
        this.sourceType = MOBILE_SOURCE_TYPE;
        // Must run before the three-argument constructor uses createdAt; later steps also depend
        // on the session handler.
        setupTimestamps();
        parseOutProperties(jSONObject);
        createInternalProperties();
    }

    public Event(@NotNull String str, @Nullable JSONObject jSONObject, long j) {
        this(str, jSONObject);
        // Duration runs from the given millisecond timestamp to creation: createdAt 10000 and j
        // 7500 give 2500.
        this.duration = this.createdAt - j;
    }
}
