package com.cyvazo.sdk.smartlook.model

import com.google.gson.annotations.SerializedName
import com.cyvazo.sdk.smartlook.util.DeviceInfo
import com.cyvazo.sdk.smartlook.util.device.SdkInfoProvider

data class InitRequest(
    @SerializedName("key") private val apiKey: String,
    private val vid: String,
    private val writerHost: String?
) {
    // Device and SDK details serialized into the request body alongside the constructor values
    private val source = "mobile"
    /**
     * Computed once at construction, so the body carries the SDK and device values as they stood
     * when this request was created.
     */
    private val version = SdkInfoProvider.getSdkVersion()
    private val userAgent: String = SdkInfoProvider.getUserAgent()
    /**
     * Dimensions are truncated to whole numbers.
     */
    private val deviceWidth = DeviceInfo.width().toInt()
    private val deviceHeight = DeviceInfo.height().toInt()
}
