package com.cyvazo.sdk.smartlook.api;

/**
 * A recording server, chosen by id (0 is the default, 1 the one beta keys use). Its host, with an
 * optional port, comes from the system property "sdk.server.&lt;id&gt;", so each run points it at
 * the server it uses; without the property the host is this machine.
 */
public final class Server {
    private final int id;

    public Server(int id) {
        this.id = id;
    }

    /**
     * Read on each call, so a property set after the server was chosen still applies.
     */
    public final String getHost() {
        // Returned as stored, port included. No scheme is added here, as the REST client prepends
        // it.
        return System.getProperty("sdk.server." + this.id, "localhost");
    }
}
