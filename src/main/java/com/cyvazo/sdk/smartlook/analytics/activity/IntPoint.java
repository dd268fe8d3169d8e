/*
 * Holds a mutable pair of integer x and y coordinates, set by the constructor and changeable
 * afterwards through the setters.
 */
package com.cyvazo.sdk.smartlook.analytics.activity;

public final class IntPoint {

    private int x;
    private int y;

    public final int getX() {
        return x;
    }

    public final void setX(int n) {
        x = n;
    }

    public final int getY() {
        return y;
    }

    public final void setY(int n) {
        y = n;
    }

    public IntPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
