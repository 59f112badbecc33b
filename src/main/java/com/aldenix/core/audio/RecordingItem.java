package com.aldenix.core.audio;

/**
 * A finished or running voice recording: its file, display name and length in milliseconds.
 */
public class RecordingItem {

    private String name;
    private String filePath;
    /**
     * Milliseconds, per the class comment; zero until setLength is called.
     */
    private long length;

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }
}
