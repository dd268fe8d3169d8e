/*
 * Gives each Application.ActivityLifecycleCallbacks method declared here an empty body, so a
 * subclass registered with an Application only reacts to the callbacks it overrides.
 */
package com.cyvazo.sdk.smartlook.analytics.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// No-op base for activity lifecycle callbacks; subclasses override only what they need.
public abstract class ActivityLifecycleAdapter implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityPaused(@NotNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NotNull Activity activity) {
    }

    @Override
    public void onActivityStarted(@NotNull Activity activity) {
    }

    @Override
    public void onActivityDestroyed(@NotNull Activity activity) {
    }

    /**
     * A subclass can write state into the bundle here; this base leaves it untouched.
     */
    @Override
    public void onActivitySaveInstanceState(@NotNull Activity activity, @Nullable Bundle bundle) {
    }

    @Override
    public void onActivityStopped(@NotNull Activity activity) {
    }

    /**
     * The bundle is null on a first launch and holds saved state when the activity is recreated.
     */
    @Override
    public void onActivityCreated(@NotNull Activity activity, @Nullable Bundle bundle) {
    }
}
