// Stand-in for the Transcoder's ExactSize: a Size with known width and height.
package com.otaliastudios.transcoder.strategy.size;

public class ExactSize extends Size {
    private final int width, height;

    public ExactSize(int width, int height) {
        super(width, height);
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
