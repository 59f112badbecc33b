/*
 * Lifecycle for GL-backed objects: init creates them and release frees them.
 */
package com.aldenix.gpuimage.resource;

public interface GPUImageResource {

    void init();

    void release();
}
