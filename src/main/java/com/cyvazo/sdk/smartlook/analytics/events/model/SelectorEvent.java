/*
 * Interaction event built from a Selector. The constructor copies the selector's id, activity
 * name, view name and duration into the base fields. It then appends three strings to elements and
 * recomputes the session-relative time.
 */
package com.cyvazo.sdk.smartlook.analytics.events.model;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.cyvazo.sdk.smartlook.analytics.interaction.model.Selector;
import com.cyvazo.sdk.smartlook.core.ServiceLocator;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class SelectorEvent extends Event {
    private static final String TAG = SelectorEvent.class.getSimpleName();
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }

    public SelectorEvent(@NotNull String str, @NotNull Selector selector, @Nullable JSONObject jSONObject) {
        super("Selector", jSONObject);
        Intrinsics.checkParameterIsNotNull(str, "type");
        Intrinsics.checkParameterIsNotNull(selector, "selector");
        super.setType(str);
        super.setId(selector.getId());
        super.setScreenName(selector.getActivityName());
        super.setValue(selector.getViewName());
        super.setDuration(selector.getDuration());
        // The base list is mutated in place, so it ends as last name segment, view name, screen
        // name.
        ArrayList elements = super.getElements();
        // Only the text after the last slash is kept, so a/b/Button gives Button, and a name
        // without a slash stays whole.
        elements.add(CollectionsKt.last(StringsKt.split(selector.getSelectorName(), new String[]{"/"}, false, 0)));
        String value = super.getValue();
        // A null view name or screen name is stored as an empty string so elements always gets
        // three entries.
        if (value == null) {
            value = "";
        }
        elements.add(value);
        String screenName = super.getScreenName();
        if (screenName == null) {
            screenName = "";
        }
        elements.add(screenName);
        // Overrides the base time with current time minus the session start, without the base's
        // zero check.
        super.setTime(System.currentTimeMillis() - ServiceLocator.INSTANCE.getSessionHandler().getStartTime());
    }
}
