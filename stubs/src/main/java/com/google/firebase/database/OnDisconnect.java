// Stand-in for Firebase Realtime Database's OnDisconnect: writes queued until the database goes offline.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Map;

public class OnDisconnect {
    private final DatabaseReference ref;

    OnDisconnect(DatabaseReference ref) {
        this.ref = ref;
    }

    public void setValue(Object value, DatabaseReference.CompletionListener listener) {
        Repo.onDisconnect(ref.path, 0, Mapper.serialize(value));
        Repo.complete(listener, ref);
    }

    public void removeValue(DatabaseReference.CompletionListener listener) {
        setValue(null, listener);
    }

    /**
     * This completes at once here, while the listener forms complete a round trip later; Firebase
     * completes it after the server's acknowledgement.
     */
    public Task<Void> removeValue() {
        Repo.onDisconnect(ref.path, 0, null);
        return Tasks.forResult(null);
    }

    public void updateChildren(Map<String, Object> update, DatabaseReference.CompletionListener listener) {
        Map<String, Object> values = new HashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) values.put(e.getKey(), Mapper.serialize(e.getValue()));
        Repo.onDisconnect(ref.path, 1, values);
        Repo.complete(listener, ref);
    }

    public void cancel(DatabaseReference.CompletionListener listener) {
        Repo.cancelOnDisconnect(ref.path);
        Repo.complete(listener, ref);
    }
}
