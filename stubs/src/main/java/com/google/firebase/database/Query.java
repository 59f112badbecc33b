// Stand-in for Firebase Realtime Database's Query: ordering, range and limit over a location of the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    final String path;
    final String orderChild;
    private final boolean hasStart, hasEnd;
    private final Object start, end;
    private final int limit;
    private final boolean last;

    Query(String path, String orderChild, boolean hasStart, Object start, boolean hasEnd, Object end, int limit, boolean last) {
        this.path = path;
        this.orderChild = orderChild;
        this.hasStart = hasStart;
        this.start = start;
        this.hasEnd = hasEnd;
        this.end = end;
        this.limit = limit;
        this.last = last;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    public Query orderByChild(String child) {
        // A second order call replaces the first here; Firebase throws IllegalArgumentException
        // when orderBy calls are combined.
        return new Query(path, child, hasStart, start, hasEnd, end, limit, last);
    }

    public Query orderByKey() {
        return new Query(path, null, hasStart, start, hasEnd, end, limit, last);
    }

    public Query startAt(String value) {
        // Calling startAt again, or after equalTo, replaces the bound here; Firebase throws for a
        // repeated start.
        return new Query(path, orderChild, true, value, hasEnd, end, limit, last);
    }

    public Query startAt(double value) {
        return new Query(path, orderChild, true, value, hasEnd, end, limit, last);
    }

    public Query startAt(boolean value) {
        return new Query(path, orderChild, true, value, hasEnd, end, limit, last);
    }

    public Query endAt(String value) {
        return new Query(path, orderChild, hasStart, start, true, value, limit, last);
    }

    public Query endAt(double value) {
        return new Query(path, orderChild, hasStart, start, true, value, limit, last);
    }

    public Query endAt(boolean value) {
        return new Query(path, orderChild, hasStart, start, true, value, limit, last);
    }

    public Query equalTo(String value) {
        return startAt(value).endAt(value);
    }

    public Query limitToFirst(int limit) {
        // A limit of zero or less means no limit here, and a second limit replaces the first;
        // Firebase throws IllegalArgumentException for both.
        return new Query(path, orderChild, hasStart, start, hasEnd, end, limit, false);
    }

    public Query limitToLast(int limit) {
        return new Query(path, orderChild, hasStart, start, hasEnd, end, limit, true);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Repo.addValue(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Repo.addValue(this, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Repo.addChild(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Repo.remove(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Repo.remove(this, listener);
    }

    boolean ordered() {
        return orderChild != null;
    }

    private boolean filtered() {
        return hasStart || hasEnd || limit > 0;
    }

    /** The keys of the children this query selects, in its order. */
    @SuppressWarnings("unchecked")
    List<String> select(Object node) {
        List<String> keys = new ArrayList<>();
        if (!(node instanceof Map)) return keys;
        Map<String, Object> map = (Map<String, Object>) node;
        keys.addAll(map.keySet());
        if (orderChild != null) {
            Comparator<String> byValue = (a, b) -> compare(sortValue(map.get(a)), sortValue(map.get(b)));
            keys.sort(byValue.thenComparing(Repo.KEYS));
        }
        keys.removeIf(k -> hasStart && compareBound(k, map.get(k), start) < 0 || hasEnd && compareBound(k, map.get(k), end) > 0);
        if (limit > 0 && keys.size() > limit) {
            keys = new ArrayList<>(last ? keys.subList(keys.size() - limit, keys.size()) : keys.subList(0, limit));
        }
        return keys;
    }

    /** The node a value listener of this query sees: the whole location, or only the selected children. */
    @SuppressWarnings("unchecked")
    Object value(Object node, List<String> keys) {
        if (!filtered() || !(node instanceof Map)) return filtered() ? null : node;
        TreeMap<String, Object> out = new TreeMap<>(Repo.KEYS);
        for (String k : keys) out.put(k, ((Map<String, Object>) node).get(k));
        return out.isEmpty() ? null : out;
    }

    private Object sortValue(Object child) {
        return Repo.get(child, Repo.segs(orderChild));
    }

    private int compareBound(String key, Object child, Object bound) {
        // Without an orderBy call, bounds compare keys here; Firebase's default order is by
        // priority.
        if (orderChild == null) return bound == null ? 1 : Repo.KEYS.compare(key, bound.toString());
        return compare(sortValue(child), bound);
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    /** Firebase value order: null, false, true, numbers, strings, objects. */
    static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (ra == 3) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }
}
