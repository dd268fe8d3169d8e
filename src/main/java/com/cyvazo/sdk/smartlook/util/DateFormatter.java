/*
 * Formats epoch milliseconds as an ISO-8601 UTC timestamp with millisecond precision; for example,
 * 0 becomes 1970-01-01T00:00:00.000Z.
 */
package com.cyvazo.sdk.smartlook.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class DateFormatter
{
    public static final DateFormatter INSTANCE;
    
    static {
        INSTANCE = new DateFormatter();
    }
    
    private DateFormatter() {
    }
    
    @NotNull
    public final String formatUtc(final long time) {
        // A fresh formatter is built per call because SimpleDateFormat is not thread-safe, and
        // Locale.US keeps the digits ASCII.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // The 'Z' in the pattern is literal text, so the zone has to be UTC for that suffix to
        // hold.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        final String string = simpleDateFormat.format(new Date(time));
        Intrinsics.checkExpressionValueIsNotNull(string, "SimpleDateFormat(\"yyyy-M\u2026     }.format(Date(time))");
        return string;
    }
}
