package com.cyvazo.sdk.smartlook.model;

/**
 * Base of every server response: ok tells whether the server accepted the request.
 */
public class ApiResponse {
    private boolean ok;

    public final boolean getOk() {
        // Gson fills this from the response, so it stays false when the server omits ok.
        return this.ok;
    }
}
