package com.cyvazo.sdk.smartlook.util;

import android.os.Bundle;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds, cleans and merges the JSON objects that carry event properties. Merging always returns
 * a new object and leaves its inputs unchanged.
 */
public final class JsonFormatter {

    private JsonFormatter() {
    }

    /**
     * A null bundle gives null. Arrays, lists and maps become JSON arrays and objects.
     */
    @Nullable
    public static JSONObject fromBundle(@Nullable Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                // A null value wraps to JSONObject.NULL and is kept. A value that wrap cannot
                // convert gives null, and put with null drops the key.
                json.put(key, JSONObject.wrap(bundle.get(key)));
            } catch (JSONException e) {
                LogHelper.logError("JsonFormatter", e);
            }
        }
        return json;
    }

    /**
     * Property values are sent as text: each value becomes its string form, nested objects and
     * arrays their JSON text; null values are dropped.
     */
    @NotNull
    public static JSONObject normalize(@NotNull JSONObject properties) {
        JSONObject normalized = new JSONObject();
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = properties.opt(key);
            // Java null and JSONObject.NULL both count as absent.
            if (value != null && value != JSONObject.NULL) {
                try {
                    // For example, 3 becomes "3", true becomes "true" and {"a":1} becomes the text
                    // {"a":1}.
                    normalized.put(key, String.valueOf(value));
                } catch (JSONException e) {
                    LogHelper.logError("JsonFormatter", e);
                }
            }
        }
        return normalized;
    }

    /**
     * A copy of base with the keys of added put in. With keep, a key already set in base keeps
     * its value.
     */
    @NotNull
    public static JSONObject merge(@Nullable JSONObject base, @NotNull JSONObject added, boolean keep) {
        JSONObject merged = new JSONObject();
        try {
            if (base != null) {
                // Base goes in without keep, so all its keys are copied before added is applied.
                putAll(merged, base, false);
            }
            // For example, base {a:1} and added {a:2,b:3} give {a:1,b:3} with keep, and {a:2,b:3}
            // without.
            putAll(merged, added, keep);
        } catch (JSONException e) {
            // On failure the keys merged so far are returned, not null.
            LogHelper.logError("JsonFormatter", e);
        }
        return merged;
    }

    /**
     * Merges the objects in list order, skipping null ones; without keep later entries win. Gives
     * null when every entry is null.
     */
    @Nullable
    public static JSONObject mergeAll(@NotNull List<JSONObject> list, boolean keep) {
        // Starting from null, the first non-null entry is merged into a fresh object. An empty
        // list gives null.
        JSONObject merged = null;
        for (JSONObject json : list) {
            if (json != null) {
                merged = merge(merged, json, keep);
            }
        }
        return merged;
    }

    /**
     * Indented JSON for the log; text that is no JSON object is returned as it is.
     */
    @NotNull
    public static String format(@NotNull String json) {
        try {
            // Indented by 2 spaces.
            return new JSONObject(json).toString(2);
        } catch (JSONException e) {
            return json;
        }
    }

    private static void putAll(JSONObject target, JSONObject source, boolean keep) throws JSONException {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Keep only protects keys already in the target. Source keys are unique, so none
            // collide with each other.
            if (!keep || !target.has(key)) {
                target.put(key, source.get(key));
            }
        }
    }
}
