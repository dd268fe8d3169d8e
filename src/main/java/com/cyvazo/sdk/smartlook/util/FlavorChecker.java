/*
 * Checks whether the case-sensitive string "unity" is among given flavors and, when it is, runs a
 * supplied function. hasFlavor scans a list, isFlavor passes its varargs to hasFlavor, and
 * runOnFlavor compares one string before invoking its callback.
 */
package com.cyvazo.sdk.smartlook.util;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FlavorChecker
{
    public static final FlavorChecker INSTANCE;
    
    static {
        INSTANCE = new FlavorChecker();
    }
    
    private FlavorChecker() {
    }
    
    public final boolean hasFlavor(@NotNull final List<String> flavors) {
        Intrinsics.checkParameterIsNotNull(flavors, "flavors");
        final Iterator<String> iterator = flavors.iterator();
        boolean b;
        while (true) {
            // The do-while's continue jumps to its condition, which consumes the next element. The
            // result is false when the list runs out and true at the first "unity"; for example,
            // ["android", "unity"] gives true and an empty list gives false.
            do {
                b = false;
                if (iterator.hasNext()) {
                    continue;
                }
                return b;
            } while (!Intrinsics.areEqual("unity", iterator.next()));
            b = true;
            return b;
        }
    }
    
    // Runs toRun only when onFlavor is "unity"
    @Nullable
    public final <T> T runOnFlavor(@NotNull final Function0<? extends T> toRun, @NotNull final String onFlavor) {
        Intrinsics.checkParameterIsNotNull(toRun, "toRun");
        Intrinsics.checkParameterIsNotNull(onFlavor, "onFlavor");
        T invoke;
        if (Intrinsics.areEqual("unity", onFlavor)) {
            invoke = toRun.invoke();
        }
        else {
            // On a mismatch the callback never runs, and the resulting null looks the same as a
            // callback that returned null.
            invoke = null;
        }
        return invoke;
    }
    
    public final boolean isFlavor(@NotNull final String... flavors) {
        Intrinsics.checkParameterIsNotNull(flavors, "flavors");
        // The varargs array is turned into a list by ArraysKt.asList and checked with the same "unity"
        // match.
        return this.hasFlavor(ArraysKt.asList(flavors));
    }
}
