// Stand-in for the Transcoder's Size: a video size known by its major and minor dimension.
package com.otaliastudios.transcoder.strategy.size;

public class Size {
    private final int major;

    /**
     * Only the larger side is kept; the library's Size also gives the minor one.
     */
    Size(int first, int second) {
        major = Math.max(first, second);
    }

    public int getMajor() {
        return major;
    }
}
