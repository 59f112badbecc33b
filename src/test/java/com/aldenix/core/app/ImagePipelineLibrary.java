/*
 * Replaces Fresco's native image-pipeline methods under Robolectric with JVM code. The
 * memory-chunk natives allocate, free, copy and read raw off-heap memory through sun.misc.Unsafe.
 * The bitmap copy moves pixels between two Bitmaps through a heap buffer. The Unsafe instance is
 * read once and shared by every shadow method.
 */
package com.aldenix.core.app;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import sun.misc.Unsafe;

/**
 * The JVM build of Fresco's "imagepipeline" library, which the host's loader reports as loaded:
 * its native memory chunks are the JVM's own native memory, and its bitmap copy copies the pixels.
 * Named in robolectric.properties.
 */
public class ImagePipelineLibrary {

    private static final Unsafe UNSAFE;

    static {
        try {
            // theUnsafe is the JDK's private singleton field. If the lookup fails, class
            // initialization is aborted.
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            UNSAFE = (Unsafe) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Implements(className = "com.facebook.imagepipeline.memory.NativeMemoryChunk", isInAndroidSdk = false)
    public static class MemoryChunk {
        @Implementation
        protected static long nativeAllocate(int size) {
            // The returned address is the chunk's handle, which nativeFree later releases. The new
            // memory is not zeroed.
            return UNSAFE.allocateMemory(size);
        }

        @Implementation
        protected static void nativeFree(long address) {
            UNSAFE.freeMemory(address);
        }

        @Implementation
        protected static void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
            // A null base object makes the address absolute. The array's base offset plus offset
            // points at array[offset].
            UNSAFE.copyMemory(null, address, array, Unsafe.ARRAY_BYTE_BASE_OFFSET + offset, count);
        }

        @Implementation
        protected static void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
            UNSAFE.copyMemory(array, Unsafe.ARRAY_BYTE_BASE_OFFSET + offset, null, address, count);
        }

        @Implementation
        protected static void nativeMemcpy(long dest, long src, int count) {
            // Unsafe takes the source first, the reverse of memcpy's order.
            UNSAFE.copyMemory(src, dest, count);
        }

        @Implementation
        protected static byte nativeReadByte(long address) {
            return UNSAFE.getByte(address);
        }
    }

    @Implements(className = "com.facebook.imagepipeline.nativecode.Bitmaps", isInAndroidSdk = false)
    public static class Bitmaps {
        /** Bitmaps.copyBitmap calls this only for bitmaps of the same config and size. */
        @Implementation
        protected static void nativeCopyBitmap(Bitmap dest, int destStride, Bitmap src, int srcStride, int rows) {
            // Room for rows × srcStride bytes: for example, 8 rows of stride 32 give 256. The
            // first copy leaves the position at the end, so rewind lets the second copy read from
            // the start.
            ByteBuffer pixels = ByteBuffer.allocate(srcStride * rows);
            src.copyPixelsToBuffer(pixels);
            pixels.rewind();
            dest.copyPixelsFromBuffer(pixels);
        }
    }
}
