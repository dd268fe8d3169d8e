package com.cyvazo.sdk.smartlook.util;

/**
 * Supplies the display density the first time WebElementRects needs it.
 */
final class DensityProvider extends a.d.b.h implements a.d.a.a_2 {
    public static final DensityProvider INSTANCE = new DensityProvider();

    @Override
    public final Object a() {
        return readDensity();
    }

    public final float readDensity() {
        return DeviceInfo.getDensity();
    }

    DensityProvider() {
        // Zero is the arity of this no-argument supplier.
        super(0);
    }
}
