/*
 * Reads the "referrer" string extra from a received broadcast Intent and looks up the package that
 * installed this app, then stores both through SdkPreferences.setReferrer. onReceive gathers the
 * two values, and extractReferrer reads the intent, giving an empty string when the extra is
 * absent or null.
 */
package com.cyvazo.sdk.smartlook.analytics.receiver;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvazo.sdk.smartlook.util.SdkPreferences;

import org.jetbrains.annotations.NotNull;

public final class ReferrerReceiver extends BroadcastReceiver {

    public static final Companion Companion = new Companion(null);

    @Override
    public final void onReceive(@NotNull Context context, @NotNull Intent intent) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        String extractReferrer = extractReferrer(intent);
        // The lookup runs on every broadcast, using the app's own package name as the key.
        String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // An app installed without a store has no installer; the source is then empty.
        if (installerPackageName == null) {
            installerPackageName = "";
        }
        Intrinsics.checkExpressionValueIsNotNull(installerPackageName, "context.packageManager.g…Name(context.packageName)");
        // Both arguments are non-null here, because each null case above has already become an
        // empty string.
        SdkPreferences.setReferrer(extractReferrer, installerPackageName);
    }

    /**
     * Returns "" rather than null, so the stored referrer is never null even when the extra is
     * missing or holds null.
     */
    private final String extractReferrer(Intent intent) {
        if (intent.hasExtra("referrer")) {
            String referrer = intent.getStringExtra("referrer");
            if (referrer != null) {
                return referrer;
            }
        }
        return "";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
