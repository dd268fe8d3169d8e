package com.cyvazo.sdk.smartlook.util;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

public final class ResponseUtilsKt
{
    public static final boolean hasBody(@NotNull okhttp3.Response response)
    {
        Intrinsics.checkParameterIsNotNull(response, "receiver$0");
        // A response to a HEAD request never has a body, whatever its status or headers say.
        if (Intrinsics.areEqual(response.request().method(), "HEAD"))
        {
            return false;
        }
        else
        {
            // 1xx, 204 and 304 responses only count as having a body when a length or chunking is declared
            int code = response.code();
            return (code < 100 || code >= 200) && code != 204 && code != 304 || contentLength(response) != -1L || isChunked(response);
        }
    }
    
    public static final long contentLength(@NotNull okhttp3.Response response)
    {
        Intrinsics.checkParameterIsNotNull(response, "receiver$0");
        final String header = response.header("Content-Length");
        Long parsed;
        if (header != null)
        {
            parsed = StringsKt.toLongOrNull(header);
        }
        else
        {
            parsed = null;
        }
        Long length;
        if ((length = parsed) == null)
        {
            // A missing header, or one that toLongOrNull gives back as null, is reported as -1, which
            // hasBody treats as "no declared length".
            length = -1L;
        }
        return length;
    }
    
    public static final boolean isChunked(@NotNull okhttp3.Response response)
    {
        Intrinsics.checkParameterIsNotNull(response, "receiver$0");
        // The header may be absent, so a null value reaches StringsKt.equals here as it stands.
        return StringsKt.equals(response.header("Transfer-Encoding"), "chunked", true);
    }
}
