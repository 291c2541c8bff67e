/* A plain stand-in for the Netless whiteboard SDK 2.x, written for this project from its callers; not the vendor's code. */
package com.herewhite.sdk.domain;

public class CameraBound {
    private final Double minScale;
    private final Double maxScale;

    public CameraBound(Double minScale, Double maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
    }

    public Double getMinScale() {
        return minScale;
    }

    public Double getMaxScale() {
        return maxScale;
    }
}
