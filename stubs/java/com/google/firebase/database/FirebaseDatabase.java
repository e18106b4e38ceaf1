// Stand-in for Firebase's FirebaseDatabase (the app's realtime database server): one in-memory tree per process, loaded from the JSON file named by the system property "dojo.database".
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Each write swaps in a new tree under one lock, then posts to each kept listener the events that
 * turn its query's old result into the new one. Unlike the real client, nothing goes to a server,
 * so no security rule can refuse a write and no data outlives the process.
 */
public class FirebaseDatabase {

    /** Integer-like keys first in number order, then the others in string order. */
    static final Comparator<String> KEYS = (a, b) -> {
        Long x = intKey(a), y = intKey(b);
        if (x != null && y != null && !x.equals(y)) return x.compareTo(y);
        if (x != null && y == null) return -1;
        if (x == null && y != null) return 1;
        return a.compareTo(b);
    };

    private static final Object LOCK = new Object();
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final List<Reg> regs = new ArrayList<>();
    // Nodes are TreeMaps (KEYS order) or Long/Double/String/Boolean; never changed once built, a write makes new maps along its path.
    private static volatile Object root;

    static {
        String file = System.getProperty("dojo.database");
        if (file != null) {
            try {
                load(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            } catch (java.io.IOException e) {
                throw new RuntimeException("Cannot read database file " + file, e);
            }
        }
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    /** Replaces the whole tree with the given JSON object (null or "" = empty) and forgets every listener. */
    public static void load(String json) {
        Object tree;
        try {
            tree = json == null || json.trim().isEmpty() ? null : toTree(new JSONObject(json));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Bad database JSON: " + e.getMessage(), e);
        }
        synchronized (LOCK) {
            for (Reg r : regs) r.active = false;
            regs.clear();
            root = tree;
        }
    }

    static Object root() {
        return root;
    }

    static void write(String path, Object value) {
        Object v = toTree(value);
        synchronized (LOCK) {
            Object before = root;
            root = with(before, segments(path), 0, v);
            for (Reg r : regs) r.fire(r.query.eval(before), r.query.eval(root), false);
        }
    }

    static void listen(Query q, Object listener, boolean keep) {
        synchronized (LOCK) {
            Reg r = new Reg(q, listener);
            if (keep) regs.add(r);
            r.fire(null, q.eval(root), true);
        }
    }

    static void unlisten(String path, Object listener) {
        synchronized (LOCK) {
            for (Iterator<Reg> i = regs.iterator(); i.hasNext(); ) {
                Reg r = i.next();
                if (r.listener == listener && r.query.path.equals(path)) {
                    r.active = false;
                    i.remove();
                }
            }
        }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static String[] segments(String path) {
        return java.util.Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
    }

    static Object childAt(Object node, String path) {
        for (String s : segments(path)) node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        return node;
    }

    private static Object with(Object node, String[] segs, int i, Object v) {
        if (i == segs.length) return v;
        @SuppressWarnings("unchecked")
        TreeMap<String, Object> m = node instanceof TreeMap ? new TreeMap<>((TreeMap<String, Object>) node) : new TreeMap<>(KEYS);
        Object c = with(m.get(segs[i]), segs, i + 1, v);
        if (c == null) m.remove(segs[i]); else m.put(segs[i], c);
        return m.isEmpty() ? null : m;
    }

    static Long intKey(String k) {
        if (!k.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long n = Long.parseLong(k);
        return n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE ? n : null;
    }

    /** Turns a written value into tree form as Firebase stores it: beans through their getters and public fields, numbers as Long when whole, lists as maps "0", "1", ...; empty maps and nulls vanish. */
    static Object toTree(Object o) {
        if (o == null || o == JSONObject.NULL) return null;
        if (o instanceof String || o instanceof Boolean) return o;
        if (o instanceof Character) return o.toString();
        if (o instanceof Enum) return ((Enum<?>) o).name();
        if (o instanceof Number) {
            Number n = (Number) o;
            if (n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte) return n.longValue();
            double d = n.doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.0e18 ? (Object) (long) d : (Object) d;
        }
        TreeMap<String, Object> m = new TreeMap<>(KEYS);
        try {
            if (o instanceof Map) {
                // Map keys go in unchecked, unlike Firebase, which rejects keys holding '.', '$',
                // '#', '[', ']' or '/'.
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) put(m, String.valueOf(e.getKey()), toTree(e.getValue()));
            } else if (o instanceof Collection) {
                int i = 0;
                for (Object e : (Collection<?>) o) put(m, String.valueOf(i++), toTree(e));
            } else if (o instanceof JSONObject) {
                JSONObject j = (JSONObject) o;
                for (Iterator<String> i = j.keys(); i.hasNext(); ) {
                    String k = i.next();
                    put(m, k, toTree(j.opt(k)));
                }
            } else if (o instanceof JSONArray) {
                JSONArray a = (JSONArray) o;
                for (int i = 0; i < a.length(); i++) put(m, String.valueOf(i), toTree(a.opt(i)));
            } else {
                // Getters and public fields are read with no regard to Firebase's @Exclude and
                // @PropertyName annotations, which the real mapper honours.
                for (Method g : o.getClass().getMethods()) {
                    String n = g.getName();
                    boolean is = n.startsWith("is") && n.length() > 2 && (g.getReturnType() == boolean.class || g.getReturnType() == Boolean.class);
                    if (g.getParameterCount() == 0 && !Modifier.isStatic(g.getModifiers()) && !n.equals("getClass")
                            && (is || n.startsWith("get") && n.length() > 3)) {
                        put(m, property(n.substring(is ? 2 : 3)), toTree(g.invoke(o)));
                    }
                }
                for (Field f : o.getClass().getFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) put(m, f.getName(), toTree(f.get(o)));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot write " + o.getClass().getName(), e);
        }
        return m.isEmpty() ? null : m;
    }

    private static void put(Map<String, Object> m, String k, Object v) {
        if (v != null) m.put(k, v);
    }

    /** Property name of a getter or setter after its get/is/set: the leading capitals made small (getSchool_id gives "school_id"). */
    static String property(String s) {
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) c[i] = Character.toLowerCase(c[i]);
        return new String(c);
    }

    /** One registered listener and the query it watches. */
    private static final class Reg {
        final Query query;
        final Object listener;
        volatile boolean active = true;

        Reg(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }

        /** Posts the events that lead from the query's old result to its new one (the first call posts the current data). */
        void fire(Object before, Object after, boolean first) {
            DatabaseReference ref = new DatabaseReference(query.path);
            if (listener instanceof ValueEventListener) {
                ValueEventListener l = (ValueEventListener) listener;
                DataSnapshot s = new DataSnapshot(ref, after);
                if (first || !Objects.equals(before, after)) post(() -> { if (active) l.onDataChange(s); });
                return;
            }
            ChildEventListener l = (ChildEventListener) listener;
            Map<?, ?> b = before instanceof Map ? (Map<?, ?>) before : new TreeMap<>();
            Map<?, ?> a = after instanceof Map ? (Map<?, ?>) after : new TreeMap<>();
            for (Map.Entry<?, ?> e : b.entrySet()) {
                if (!a.containsKey(e.getKey())) {
                    DataSnapshot s = new DataSnapshot(ref.child((String) e.getKey()), e.getValue());
                    post(() -> { if (active) l.onChildRemoved(s); });
                }
            }
            String prev = null;
            // Only added, changed and removed events are posted, so onChildMoved is never called,
            // unlike Firebase, which calls it when a child's place in an ordered query changes.
            for (Map.Entry<?, ?> e : a.entrySet()) {
                Object old = b.get(e.getKey());
                DataSnapshot s = new DataSnapshot(ref.child((String) e.getKey()), e.getValue());
                String p = prev;
                if (old == null) post(() -> { if (active) l.onChildAdded(s, p); });
                else if (!old.equals(e.getValue())) post(() -> { if (active) l.onChildChanged(s, p); });
                prev = (String) e.getKey();
            }
        }
    }
}
