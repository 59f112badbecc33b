/*
 * Returns a new random version 4 UUID in its 36-character hyphenated form.
 */
package com.aldenix.core.helper;

import java.util.UUID;

public class UUIDUtil {

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }
}
