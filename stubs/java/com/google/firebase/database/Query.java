// Stand-in for Firebase's Query (a filtered, ordered view of one database location): orderByChild/orderByKey with equalTo, and the listeners on it.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    private static final String BY_KEY = "$key";

    final String path;
    private final String orderBy;
    private final boolean filtered;
    private final String equal;

    Query(String path, String orderBy, boolean filtered, String equal) {
        this.path = path;
        this.orderBy = orderBy;
        this.filtered = filtered;
        this.equal = equal;
    }

    public Query orderByChild(String child) {
        // Firebase throws when a query is ordered twice; here a later orderBy replaces the earlier
        // one.
        return new Query(path, child, filtered, equal);
    }

    public Query orderByKey() {
        return new Query(path, BY_KEY, filtered, equal);
    }

    /** Keeps the children whose ordering value (key or child) equals value; a number matches its written form. */
    public Query equalTo(String value) {
        return new Query(path, orderBy, true, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, false);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.listen(this, listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unlisten(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.unlisten(path, listener);
    }

    /** This query's data in the given tree: the node itself, or for an ordered query a LinkedHashMap of the matching children in order (null when none). */
    Object eval(Object root) {
        Object node = FirebaseDatabase.childAt(root, path);
        if (orderBy == null && !filtered) return node;
        if (!(node instanceof Map)) return null;
        List<Map.Entry<?, ?>> kids = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            if (!filtered || matches(sortValue(e))) kids.add(e);
        }
        if (!BY_KEY.equals(orderBy)) kids.sort((x, y) -> compare(sortValue(x), sortValue(y)));
        Map<Object, Object> m = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : kids) m.put(e.getKey(), e.getValue());
        return m.isEmpty() ? null : m;
    }

    private Object sortValue(Map.Entry<?, ?> e) {
        if (BY_KEY.equals(orderBy)) return e.getKey();
        return orderBy == null ? null : FirebaseDatabase.childAt(e.getValue(), orderBy);
    }

    private boolean matches(Object v) {
        if (equal == null || v == null) return equal == null && v == null;
        if (v instanceof Map) return false;
        // Firebase compares by type, so equalTo("5") misses the number 5; here it matches.
        if (equal.equals(v.toString())) return true;
        if (!(v instanceof Number)) return false;
        try {
            return Double.parseDouble(equal) == ((Number) v).doubleValue();
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Firebase's order of child values: null, false, true, numbers, strings, then nodes; the stable sort keeps key order among equals. */
    private static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        return v instanceof String ? 4 : 5;
    }
}
