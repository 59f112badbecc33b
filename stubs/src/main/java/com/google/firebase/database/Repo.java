// Stand-in for the Firebase Realtime Database server and client cache: one in-memory JSON tree per process,
// listeners called on the main looper, onDisconnect operations and the .info nodes.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.google.gson.Gson;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class Repo {
    /** System property naming a JSON file loaded as the initial tree. */
    public static final String SEED_PROPERTY = "aldenix.firebase.seed";

    static final Object LOCK = new Object();
    /** Firebase key order: keys that are 32-bit integers first, numerically, then the others as strings. */
    static final Comparator<String> KEYS = (a, b) -> {
        Integer ia = intKey(a), ib = intKey(b);
        if (ia != null && ib != null) return ia.compareTo(ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    /** A write's completion comes back after the server's acknowledgement, a round trip after the write's own events. */
    private static final ScheduledExecutorService SERVER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "firebase-database-server");
        t.setDaemon(true);
        return t;
    });
    private static final long ROUND_TRIP_MS = 100;

    private static Object root;
    private static final List<Reg> regs = new ArrayList<>();
    private static final List<Object[]> onDisconnect = new ArrayList<>();

    static {
        reset();
    }

    private Repo() {
    }

    /** Drops all listeners, empties the tree, loads the seed file when the property names one (else the backend's general category), and goes online. */
    public static void reset() {
        synchronized (LOCK) {
            for (Reg r : regs) r.active = false;
            regs.clear();
            root = null;
            onDisconnect.clear();
            String seed = System.getProperty(SEED_PROPERTY);
            if (seed != null && !seed.isEmpty()) {
                try (Reader r = new FileReader(seed)) {
                    root = Mapper.serialize(new Gson().fromJson(r, Object.class));
                } catch (Exception e) {
                    throw new DatabaseException("Cannot load " + seed, e);
                }
            } else {
                root = set(root, segs("categories/general/name"), 0, "General");
            }
            // The offset is fixed at zero here; Firebase sets it to the estimated clock difference
            // from its servers.
            root = set(root, segs(".info/serverTimeOffset"), 0, 0L);
            root = set(root, segs(".info/connected"), 0, true);
        }
    }

    /** The raw node at a path: a sorted Map, String, Long, Double, Boolean or null. Never modify it. */
    public static Object read(String path) {
        synchronized (LOCK) {
            return get(root, segs(path));
        }
    }

    static Integer intKey(String k) {
        if (!k.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long v = Long.parseLong(k);
        return v == (int) v ? (int) v : null;
    }

    static String[] segs(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out.toArray(new String[0]);
    }

    static Object get(Object node, String[] segs) {
        for (String s : segs) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(s);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    static Object set(Object node, String[] segs, int i, Object value) {
        if (i == segs.length) return value;
        TreeMap<String, Object> map = new TreeMap<>(KEYS);
        if (node instanceof Map) map.putAll((Map<String, Object>) node);
        Object child = set(map.get(segs[i]), segs, i + 1, value);
        if (child == null) map.remove(segs[i]);
        else map.put(segs[i], child);
        return map.isEmpty() ? null : map;
    }

    /** Replaces each ServerValue.TIMESTAMP placeholder by the current time. */
    @SuppressWarnings("unchecked")
    static Object resolve(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> m = (Map<String, Object>) node;
        // The placeholder takes the device clock here, not the server's time as in Firebase.
        if (m.size() == 1 && "timestamp".equals(m.get(".sv"))) return System.currentTimeMillis();
        TreeMap<String, Object> out = new TreeMap<>(KEYS);
        for (Map.Entry<String, Object> e : m.entrySet()) out.put(e.getKey(), resolve(e.getValue()));
        return out;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void acknowledge(Runnable r) {
        SERVER.schedule(() -> post(r), ROUND_TRIP_MS, TimeUnit.MILLISECONDS);
    }

    static void complete(DatabaseReference.CompletionListener l, DatabaseReference ref) {
        if (l != null) acknowledge(() -> l.onComplete(null, ref));
    }

    /**
     * No security rules are checked, so writes never fail here; the Firebase server can reject
     * them with a permission error.
     */
    static void write(String path, Object serialized) {
        synchronized (LOCK) {
            root = set(root, segs(path), 0, resolve(serialized));
            changed();
        }
    }

    static void update(String path, Map<String, Object> serialized) {
        synchronized (LOCK) {
            // Overlapping update paths are applied in map order here; Firebase rejects an update
            // where one path is an ancestor of another.
            for (Map.Entry<String, Object> e : serialized.entrySet()) {
                root = set(root, segs(path + "/" + e.getKey()), 0, resolve(e.getValue()));
            }
            changed();
        }
    }

    static void transaction(DatabaseReference ref, Transaction.Handler handler) {
        DataSnapshot result;
        DatabaseError error = null;
        boolean committed = false;
        synchronized (LOCK) {
            Object[] box = {get(root, segs(ref.path))};
            try {
                // doTransaction runs exactly once here, on the current tree; Firebase may call it
                // several times, first with cached or null data, and again after conflicts.
                Transaction.Result r = handler.doTransaction(new MutableData(box, new String[0]));
                if (r != null && r.data != null) {
                    root = set(root, segs(ref.path), 0, resolve(box[0]));
                    committed = true;
                    changed();
                }
            } catch (Exception e) {
                error = new DatabaseError("User code called from the Firebase Database runloop threw an exception", e);
            }
            result = new DataSnapshot(ref, get(root, segs(ref.path)), null);
        }
        DatabaseError err = error;
        boolean done = committed;
        acknowledge(() -> handler.onComplete(err, done, result));
    }

    static void onDisconnect(String path, int kind, Object payload) {
        synchronized (LOCK) {
            onDisconnect.add(new Object[]{path, kind, payload});
        }
    }

    static void cancelOnDisconnect(String path) {
        synchronized (LOCK) {
            onDisconnect.removeIf(op -> op[0].equals(path) || ((String) op[0]).startsWith(path + "/") || path.isEmpty());
        }
    }

    @SuppressWarnings("unchecked")
    static void setConnected(boolean connected) {
        synchronized (LOCK) {
            if (!connected) {
                for (Object[] op : onDisconnect) {
                    String path = (String) op[0];
                    if ((int) op[1] == 0) root = set(root, segs(path), 0, resolve(op[2]));
                    else for (Map.Entry<String, Object> e : ((Map<String, Object>) op[2]).entrySet())
                        root = set(root, segs(path + "/" + e.getKey()), 0, resolve(e.getValue()));
                }
                onDisconnect.clear();
            }
            root = set(root, segs(".info/connected"), 0, connected);
            changed();
        }
    }

    // ---- listeners

    private static final class Reg {
        final Query query;
        final Object listener;
        volatile boolean active = true;
        Object value;
        List<String> keys;

        Reg(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    static void addValue(Query q, ValueEventListener l, boolean once) {
        synchronized (LOCK) {
            Reg reg = new Reg(q, l);
            List<String> keys = q.select(get(root, segs(q.path)));
            Object value = q.value(get(root, segs(q.path)), keys);
            DataSnapshot snap = new DataSnapshot(q.getRef(), value, q.ordered() ? keys : null);
            if (!once) {
                reg.value = value;
                regs.add(reg);
            }
            post(() -> {
                if (reg.active) l.onDataChange(snap);
            });
        }
    }

    static void addChild(Query q, ChildEventListener l) {
        synchronized (LOCK) {
            Reg reg = new Reg(q, l);
            reg.keys = new ArrayList<>();
            reg.value = null;
            regs.add(reg);
            diff(reg);
        }
    }

    static void remove(Query q, Object l) {
        synchronized (LOCK) {
            for (Iterator<Reg> it = regs.iterator(); it.hasNext(); ) {
                Reg r = it.next();
                if (r.listener == l && r.query.path.equals(q.path)) {
                    r.active = false;
                    it.remove();
                }
            }
        }
    }

    private static void changed() {
        for (Reg r : new ArrayList<>(regs)) {
            if (r.listener instanceof ValueEventListener) {
                Query q = r.query;
                List<String> keys = q.select(get(root, segs(q.path)));
                Object value = q.value(get(root, segs(q.path)), keys);
                if (Objects.equals(value, r.value)) continue;
                r.value = value;
                DataSnapshot snap = new DataSnapshot(q.getRef(), value, q.ordered() ? keys : null);
                ValueEventListener l = (ValueEventListener) r.listener;
                post(() -> {
                    if (r.active) l.onDataChange(snap);
                });
            } else {
                diff(r);
            }
        }
    }

    /** Child events between the registration's last state and now, in Firebase's order: removed, added, moved, changed. */
    @SuppressWarnings("unchecked")
    private static void diff(Reg r) {
        Query q = r.query;
        Object node = get(root, segs(q.path));
        List<String> keys = q.select(node);
        Map<String, Object> now = node instanceof Map ? (Map<String, Object>) node : new HashMap<>();
        Map<String, Object> old = r.value instanceof Map ? (Map<String, Object>) r.value : new HashMap<>();
        List<String> oldKeys = r.keys;
        List<Runnable> events = new ArrayList<>();
        ChildEventListener l = (ChildEventListener) r.listener;
        DatabaseReference ref = q.getRef();
        for (String k : oldKeys) {
            if (keys.contains(k)) continue;
            DataSnapshot s = new DataSnapshot(ref.child(k), old.get(k), null);
            events.add(() -> l.onChildRemoved(s));
        }
        for (int i = 0; i < keys.size(); i++) {
            String k = keys.get(i);
            if (oldKeys.contains(k)) continue;
            DataSnapshot s = new DataSnapshot(ref.child(k), now.get(k), null);
            String prev = i == 0 ? null : keys.get(i - 1);
            events.add(() -> l.onChildAdded(s, prev));
        }
        List<String> commonOld = new ArrayList<>(oldKeys);
        commonOld.retainAll(keys);
        List<String> commonNew = new ArrayList<>(keys);
        commonNew.retainAll(oldKeys);
        List<Runnable> changes = new ArrayList<>();
        for (int i = 0; i < keys.size(); i++) {
            String k = keys.get(i);
            if (!oldKeys.contains(k) || Objects.equals(old.get(k), now.get(k))) continue;
            DataSnapshot s = new DataSnapshot(ref.child(k), now.get(k), null);
            String prev = i == 0 ? null : keys.get(i - 1);
            int a = commonOld.indexOf(k), b = commonNew.indexOf(k);
            if (q.orderChild != null && !Objects.equals(a == 0 ? null : commonOld.get(a - 1), b == 0 ? null : commonNew.get(b - 1))) {
                events.add(() -> l.onChildMoved(s, prev));
            }
            changes.add(() -> l.onChildChanged(s, prev));
        }
        events.addAll(changes);
        r.keys = keys;
        Map<String, Object> kept = new HashMap<>();
        for (String k : keys) kept.put(k, now.get(k));
        r.value = kept;
        if (!events.isEmpty()) post(() -> {
            for (Runnable e : events) if (r.active) e.run();
        });
    }
}
