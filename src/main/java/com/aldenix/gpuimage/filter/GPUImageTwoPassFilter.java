/*
 * Groups two plain shader filters, each built from one vertex and fragment shader pair, adding the
 * first pair's filter before the second's.
 */
package com.aldenix.gpuimage.filter;

public class GPUImageTwoPassFilter extends GPUImageFilterGroup {

    protected GPUImageFilter firstFilter;
    protected GPUImageFilter secondFilter;

    public GPUImageTwoPassFilter(String vertexShaderFirst,
            String fragmentShaderFirst,
            String vertexShaderSecond,
            String fragmentShaderSecond) {
        super(null);
        firstFilter = new GPUImageFilter(vertexShaderFirst, fragmentShaderFirst);
        secondFilter = new GPUImageFilter(vertexShaderSecond, fragmentShaderSecond);
        addFilter(firstFilter);
        addFilter(secondFilter);
    }
}
