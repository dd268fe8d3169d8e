/*
 * A single prepared HTTP request that runs blocking through execute or asynchronously through
 * enqueue, with Factory creating calls from requests.
 */
package okhttp3;

import okio.Timeout;

import java.io.IOException;

public interface Call extends Cloneable {

    void cancel();

    void enqueue(Callback responseCallback);

    Response execute() throws IOException;

    boolean isCanceled();

    boolean isExecuted();

    Request request();

    Timeout timeout();

    Call clone();

    interface Factory {
        Call newCall(Request request);
    }
}
