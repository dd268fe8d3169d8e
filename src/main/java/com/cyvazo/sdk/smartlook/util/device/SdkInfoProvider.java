/*
 * Static getters that read their values afresh on each call: the three build constants, device and
 * OS fields from Build, the default time zone, the user id from SdkPreferences, and the app's
 * package name and version from the package manager. No state is kept here, and each of the two
 * version getters does its own package lookup through getPackageInfo.
 */
package com.cyvazo.sdk.smartlook.util.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cyvazo.sdk.smartlook.util.AppContextHelper;
import com.cyvazo.sdk.smartlook.util.SdkPreferences;

import java.util.TimeZone;

import org.jetbrains.annotations.Nullable;

/**
 * Describes the SDK build, the device and the host app for the requests sent to the server.
 */
public final class SdkInfoProvider {
    /**
     * SDK_VERSION also appears inside getUserAgent, so changing it changes both.
     */
    private static final String SDK_VERSION = "1.0.0";
    private static final String SDK_BUILD_TYPE = "release";
    private static final String SDK_BUILD_FLAVOR = "nativeapp";

    private SdkInfoProvider() {
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getSdkBuildType() {
        return SDK_BUILD_TYPE;
    }

    public static String getSdkBuildFlavor() {
        return SDK_BUILD_FLAVOR;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The API level as decimal text, e.g. level 34 gives "34".
     */
    public static String getOsVersionCode() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getOsVersionName() {
        return Build.VERSION.RELEASE;
    }

    /**
     * For example "AndroidSDK/1.0.0 (Android 14; Pixel 8)".
     */
    public static String getUserAgent() {
        return "AndroidSDK/" + SDK_VERSION + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static String getFingerprint() {
        return Build.FINGERPRINT;
    }

    /**
     * The identifier the app set for its user, or null.
     */
    @Nullable
    public static String getUserId() {
        return SdkPreferences.getSessionCustomUserId();
    }

    public static String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    public static String getPackageName() {
        return AppContextHelper.getApplicationContext().getPackageName();
    }

    /**
     * Object rather than int so that a failed lookup can give null; a found versionCode is boxed
     * to an Integer.
     */
    @Nullable
    public static Object getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionCode : null;
    }

    @Nullable
    public static String getAppVersionName() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionName : null;
    }

    /**
     * Flags 0 asks for no extra sections; the version fields are filled anyway. A
     * NameNotFoundException for the app's own package becomes null instead of reaching the caller.
     */
    @Nullable
    private static PackageInfo getPackageInfo() {
        Context context = AppContextHelper.getApplicationContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
