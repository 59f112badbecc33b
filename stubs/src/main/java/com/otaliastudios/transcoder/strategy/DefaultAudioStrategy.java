// Stand-in for the Transcoder's DefaultAudioStrategy: the copy keeps the source's audio, so the settings go unused.
package com.otaliastudios.transcoder.strategy;

public class DefaultAudioStrategy {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Builder bitRate(long bitRate) {
            return this;
        }

        public Builder channels(int channels) {
            return this;
        }

        public DefaultAudioStrategy build() {
            return new DefaultAudioStrategy();
        }
    }
}
