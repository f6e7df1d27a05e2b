package com.mibedex.pento.utils;

/**
 * A width and height in pixels, such as the screen size.
 */
public class Size {

    /**
     * Both values are fixed at construction; only the width has a getter.
     */
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }
}
