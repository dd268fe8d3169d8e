/*
 * Supplies the lazy initializer for the density in WebElementRects, returning
 * DeviceInfo.getDensity() boxed as the Function0 result.
 */
package com.cyvazo.sdk.smartlook.util;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DensityProvider extends Lambda implements Function0 {
    public static final DensityProvider INSTANCE = new DensityProvider();

    @Override
    public final Object invoke() {
        return readDensity();
    }

    public final float readDensity() {
        return DeviceInfo.getDensity();
    }

    DensityProvider() {
        super(0);
    }
}
