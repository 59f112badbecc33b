// Stand-in for the Transcoder fork's DefaultVideoStrategy: the copy keeps the source's video, so resizer and pass-through go unused.
package com.otaliastudios.transcoder.strategy;

import com.otaliastudios.transcoder.strategy.size.Resizer;

public class DefaultVideoStrategy {
    public static Builder resizer(Resizer resizer) {
        return new Builder();
    }

    public static class Builder {
        public Builder allowPassThrough(boolean allow) {
            return this;
        }

        public DefaultVideoStrategy build() {
            return new DefaultVideoStrategy();
        }
    }
}
