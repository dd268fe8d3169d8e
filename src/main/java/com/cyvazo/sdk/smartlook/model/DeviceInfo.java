/*
 * Device and SDK description that Gson serializes into request JSON. Every field is filled from
 * SdkInfoProvider when the object is constructed. @SerializedName sets the JSON key, and the
 * fields without it (platform, userAgent, fingerprint, timezone) use their field names. There are
 * no accessors, so the values are read only through serialization.
 */
package com.cyvazo.sdk.smartlook.model;

import com.google.gson.annotations.SerializedName;
import com.cyvazo.sdk.smartlook.util.device.SdkInfoProvider;

/**
 * POJO for requests with basic device information
 */
public final class DeviceInfo {
    /**
     * Gson serializes final fields too, so every payload carries this constant.
     */
    private final String platform = "Android";

    @SerializedName("sdk_version")
    private String sdkVersion = SdkInfoProvider.getSdkVersion();
    @SerializedName("sdk_build_type")
    private String sdkBuildType = SdkInfoProvider.getSdkBuildType();
    @SerializedName("sdk_build_flavor")
    private String sdkBuildFlavor = SdkInfoProvider.getSdkBuildFlavor();
    @SerializedName("device")
    private String deviceName = SdkInfoProvider.getDeviceName();
    @SerializedName("os_version")
    private String osVersionCode = SdkInfoProvider.getOsVersionCode();
    @SerializedName("os")
    private String osVersionName = SdkInfoProvider.getOsVersionName();
    private String userAgent = SdkInfoProvider.getUserAgent();
    private String fingerprint = SdkInfoProvider.getFingerprint();
    @SerializedName("userid")
    private String userId = SdkInfoProvider.getUserId();
    private String timezone = SdkInfoProvider.getTimezone();
    @SerializedName("bundle_id")
    private String packageName = SdkInfoProvider.getPackageName();
    /**
     * Declared as Object, so Gson writes the value according to its runtime type, whatever
     * SdkInfoProvider returns.
     */
    @SerializedName("app_version_code")
    private Object appVersionCode = SdkInfoProvider.getAppVersionCode();
    @SerializedName("app_version_name")
    private String appVersionName = SdkInfoProvider.getAppVersionName();
}
