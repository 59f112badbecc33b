// Stand-in for Firebase Realtime Database's DataSnapshot: an immutable copy of a location's data.
package com.google.firebase.database;

import com.google.firebase.database.snapshot.IndexedNode;
import com.google.firebase.database.snapshot.Node;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    /** Read by reflection in the app (DataSnapshotHacks) for the content hash. */
    private final IndexedNode node;
    private final List<String> order;

    DataSnapshot(DatabaseReference ref, Object value, List<String> order) {
        this.ref = ref;
        this.node = new IndexedNode(new Node(value));
        this.order = order;
    }

    private Object data() {
        return node.getNode().getValue();
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return data() != null;
    }

    public Object getValue() {
        return Mapper.toJava(data());
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Mapper.convert(getValue(), valueType);
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), Repo.get(data(), Repo.segs(path)), null);
    }

    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (!(data() instanceof Map)) return out;
        Map<String, Object> map = (Map<String, Object>) data();
        for (String k : order != null ? order : map.keySet()) out.add(new DataSnapshot(ref.child(k), map.get(k), null));
        return out;
    }
}
