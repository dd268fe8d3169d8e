package com.cyvazo.sdk.smartlook.util;

import com.cyvazo.sdk.smartlook.analytics.activity.IntPoint;
import com.cyvazo.sdk.smartlook.analytics.interaction.model.Selector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the texts that the SDK logs: exceptions, sizes, storage state, selectors and points.
 */
public final class LogHelper {

    private LogHelper() {
    }

    public static void logException(@NotNull String tag, @NotNull Throwable throwable) {
        // Logger.e adds the stack trace after this message.
        Logger.e(tag, "Exception: " + throwable, throwable);
    }

    /**
     * Same as logException.
     */
    public static void logError(@NotNull String tag, @NotNull Throwable throwable) {
        logException(tag, throwable);
    }

    /**
     * Logs the names of the files through the given format, e.g. "files=[%s]".
     */
    public static void logFiles(@NotNull String tag, @NotNull List<File> files, @NotNull String format) {
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        // The list's own text is put in, brackets included, so "files=[%s]" gives "files=[[a.jpg,
        // b.jpg]]". Logged at debug priority.
        Logger.debug(tag, String.format(format, names));
    }

    /**
     * Bytes in the largest unit that keeps the value at 1 or more, e.g. 1536 gives "1.50 KB".
     */
    @NotNull
    public static String formatSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = 0;
        // TB is the last unit, so 2^50 bytes gives "1024.00 TB". Negative sizes stay in B.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal point a dot whatever the device locale.
        return String.format(Locale.US, "%.2f %s", size, units[unit]);
    }

    @NotNull
    public static String formatStorageInfo(long folderSize, long freeSpace, float percentOfFreeSpace, boolean enoughSpace) {
        // %% prints a literal percent sign. The percentage is printed as given, so 12.5 gives
        // "12.50 %".
        return String.format(Locale.US, "Storage: sdkFolder=[%s] freeSpace=[%s] sdkFolderPercentOfFreeSpace=[%.2f %%] enoughSpace=[%b]",
                formatSize(folderSize), formatSize(freeSpace), percentOfFreeSpace, enoughSpace);
    }

    @NotNull
    public static String format(@Nullable Selector selector) {
        return String.valueOf(selector);
    }

    /**
     * A short form: the element name, its activity and the duration.
     */
    @NotNull
    public static String describe(@Nullable Selector selector) {
        if (selector == null) {
            return "null";
        }
        return selector.getSelectorName() + " in " + selector.getActivityName() + " duration=[" + selector.getDuration() + "]";
    }

    @NotNull
    public static String format(@NotNull IntPoint point) {
        return "[" + point.getX() + ", " + point.getY() + "]";
    }
}
