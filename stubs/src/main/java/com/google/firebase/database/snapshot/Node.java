// Stand-in for Firebase Realtime Database's snapshot.Node: a content node with a hash of its content.
package com.google.firebase.database.snapshot;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;

public class Node {
    private final Object value;
    private String hash;

    public Node(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public String getHash() {
        if (hash == null) {
            StringBuilder sb = new StringBuilder();
            write(sb, value);
            try {
                byte[] d = MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes("UTF-8"));
                hash = Base64.getEncoder().encodeToString(d);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return hash;
    }

    /**
     * Hashes map entries in iteration order, so equal maps may hash differently; Firebase hashes
     * children sorted by key.
     */
    private static void write(StringBuilder sb, Object v) {
        if (v instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(e.getKey()).append(':');
                write(sb, e.getValue());
                sb.append(',');
            }
            sb.append('}');
        } else {
            sb.append(v == null ? "null" : v.getClass().getSimpleName() + ":" + v);
        }
    }
}
