// Stand-in for Firebase Realtime Database's ServerValue: the placeholder the database replaces by its time on write.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
