/*
 * Holds one compile-time constant flag, which Java inlines into each class that reads it.
 */
package com.aldenix.core.helper;

public class Preferences {
   public static final boolean ALGOLIA_SEARCH = true;
}
