// Stand-in for Firebase's DataSnapshot (the data at one location when a listener is called): children, values, and values mapped to Java types and beans.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), FirebaseDatabase.childAt(value, path));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> kids = new ArrayList<>();
        if (value instanceof Map) {
            // The children come in the backing map's own iteration order. Firebase instead gives
            // them sorted by the query's ordering.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) kids.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
        }
        return kids;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public boolean hasChild(String path) {
        return FirebaseDatabase.childAt(value, path) != null;
    }

    public boolean hasChildren() {
        return getChildrenCount() > 0;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /** The data as plain Java: String, Long, Double, Boolean, Map (HashMap) or List; null when absent. */
    public Object getValue() {
        return convert(value, Object.class);
    }

    /** The data as the given type: a boxed value, String, Map, List, or a bean with a no-arg constructor filled through its setters or public fields. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) convert(value, valueType);
    }

    private static Object convert(Object v, Type type) {
        Class<?> c = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : new Type[] {Object.class, Object.class};
        if (v == null) return null;
        if (v instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) v;
            boolean list = isList(m);
            if (Collection.class.isAssignableFrom(c) || c == Object.class && list) {
                List<Object> out = new ArrayList<>();
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    int at = list ? Integer.parseInt((String) e.getKey()) : out.size();
                    while (out.size() <= at) out.add(null);
                    out.set(at, convert(e.getValue(), args[0]));
                }
                return out;
            }
            if (c == Object.class || Map.class.isAssignableFrom(c)) {
                Map<String, Object> out = new LinkedHashMap<>();
                for (Map.Entry<?, ?> e : m.entrySet()) out.put((String) e.getKey(), convert(e.getValue(), args[args.length - 1]));
                return out;
            }
            return toBean(m, c);
        }
        if (c == Object.class || c.isInstance(v)) return v;
        // Any value becomes a String through toString. Firebase throws when asked to turn a number
        // or boolean into a String.
        if (c == String.class) return v.toString();
        if (v instanceof Number) {
            Number n = (Number) v;
            if (c == Long.class || c == long.class) return n.longValue();
            // intValue silently wraps a long outside the 32-bit range. Firebase throws for an
            // out-of-range value, and it refuses short targets.
            if (c == Integer.class || c == int.class) return n.intValue();
            if (c == Double.class || c == double.class) return n.doubleValue();
            if (c == Float.class || c == float.class) return n.floatValue();
            if (c == Short.class || c == short.class) return n.shortValue();
        }
        if (v instanceof Boolean && c == boolean.class) return v;
        throw new RuntimeException("Failed to convert value of type " + v.getClass().getName() + " to " + c.getName());
    }

    /** Firebase reads a node back as a list when all its keys are small whole numbers filling at least half of the places. */
    private static boolean isList(Map<?, ?> m) {
        long max = -1;
        for (Object k : m.keySet()) {
            if (!((String) k).matches("0|[1-9][0-9]{0,8}")) return false;
            max = Math.max(max, Long.parseLong((String) k));
        }
        return max < 2L * m.size();
    }

    private static Object toBean(Map<?, ?> m, Class<?> c) {
        try {
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            Object bean = k.newInstance();
            for (Map.Entry<?, ?> e : m.entrySet()) {
                String name = (String) e.getKey();
                Method setter = null;
                for (Method s : c.getMethods()) {
                    if (s.getName().startsWith("set") && s.getName().length() > 3 && s.getParameterCount() == 1
                            && !Modifier.isStatic(s.getModifiers()) && FirebaseDatabase.property(s.getName().substring(3)).equals(name)) {
                        setter = s;
                    }
                }
                if (setter != null) {
                    setter.invoke(bean, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                // A key that matches no setter or public field is skipped silently. Firebase logs
                // a warning for it.
                for (Field f : c.getFields()) {
                    if (f.getName().equals(name) && !Modifier.isStatic(f.getModifiers())) f.set(bean, convert(e.getValue(), f.getGenericType()));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot make a " + c.getName() + " from the database: " + e, e);
        }
    }
}
