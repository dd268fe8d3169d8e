/*
 * Carries nullable sid, rid and playUrl fields on top of ApiResponse.
 */
package com.cyvazo.sdk.smartlook.model

data class InitResponse(
    var sid: String?,
    var rid: String?,
    var playUrl: String?
) : ApiResponse()
