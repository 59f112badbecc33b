// Stand-in for the Transcoder's Resizer: picks the output video size from the input size.
package com.otaliastudios.transcoder.strategy.size;

public interface Resizer {
    Size getOutputSize(Size inputSize);
}
