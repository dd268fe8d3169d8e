package com.cyvazo.sdk.smartlook.util;

import android.os.StatFs;

import org.jetbrains.annotations.NotNull;

/**
 * Block counts and size of a file system, as longs.
 */
public final class StatFsHelper {

    private StatFsHelper() {
    }

    public static long getTotalBlocks(@NotNull StatFs stat) {
        return stat.getBlockCountLong();
    }

    /**
     * The blocks that the app may still use.
     */
    public static long getFreeBlocks(@NotNull StatFs stat) {
        // May be fewer than the free blocks, as blocks reserved for the system are left out.
        return stat.getAvailableBlocksLong();
    }

    /**
     * Bytes are blocks times this, e.g. 1000 free blocks of 4096 bytes give 4,096,000 bytes.
     */
    public static long getBlockSize(@NotNull StatFs stat) {
        return stat.getBlockSizeLong();
    }
}
