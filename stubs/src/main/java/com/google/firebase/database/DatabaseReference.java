// Stand-in for Firebase Realtime Database's DatabaseReference: a location in the in-memory tree.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class DatabaseReference extends Query {
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(String path) {
        super(String.join("/", Repo.segs(path)), null, false, null, false, null, 0, false);
    }

    /**
     * Keys are not checked here; Firebase throws a DatabaseException for paths holding '.', '#',
     * '$', '[' or ']'.
     */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path + "/" + pathString);
    }

    public DatabaseReference getParent() {
        if (path.isEmpty()) return null;
        int i = path.lastIndexOf('/');
        return new DatabaseReference(i < 0 ? "" : path.substring(0, i));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public void setValue(Object value, CompletionListener listener) {
        Repo.write(path, Mapper.serialize(value));
        Repo.complete(listener, this);
    }

    public void removeValue(CompletionListener listener) {
        setValue(null, listener);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        Map<String, Object> values = new HashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) values.put(e.getKey(), Mapper.serialize(e.getValue()));
        Repo.update(path, values);
        Repo.complete(listener, this);
    }

    /**
     * fireLocalEvents is ignored here.
     */
    public void runTransaction(Transaction.Handler handler, boolean fireLocalEvents) {
        Repo.transaction(this, handler);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(this);
    }

    @Override
    public String toString() {
        // Firebase gives the project's database URL instead.
        return "https://rtdb.local/" + path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DatabaseReference && ((DatabaseReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
