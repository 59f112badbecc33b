// Stand-in for Firebase Realtime Database's object mapping: POJOs to JSON nodes and back, by public getters,
// setters and fields, with @Exclude and @PropertyName; numbers are stored as Long or Double.
package com.google.firebase.database;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

final class Mapper {
    private static final Map<Class<?>, Bean> beans = new ConcurrentHashMap<>();

    private Mapper() {
    }

    static Object serialize(Object o) {
        return serialize(o, 0);
    }

    private static Object serialize(Object o, int depth) {
        if (depth > 500) throw new DatabaseException("Exceeded maximum depth of 500, which likely indicates there's an object cycle");
        if (o == null || o instanceof String || o instanceof Boolean) return o;
        if (o instanceof Character || o instanceof Enum) return o instanceof Enum ? ((Enum<?>) o).name() : o.toString();
        if (o instanceof Number) {
            // Short, Byte, BigDecimal and other Number types become Long here, dropping any
            // fraction; Firebase accepts only Integer, Long, Float and Double and throws for the
            // rest.
            if (!(o instanceof Double || o instanceof Float)) return ((Number) o).longValue();
            double d = ((Number) o).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) (long) d : (Object) d;
        }
        TreeMap<String, Object> out = new TreeMap<>(Repo.KEYS);
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!(e.getKey() instanceof String)) throw new DatabaseException("Maps with non-string keys are not supported");
                put(out, (String) e.getKey(), serialize(e.getValue(), depth + 1));
            }
        } else if (o instanceof Collection) {
            int i = 0;
            for (Object e : (Collection<?>) o) put(out, String.valueOf(i++), serialize(e, depth + 1));
        } else if (o.getClass().isArray()) {
            throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        } else {
            Bean b = bean(o.getClass());
            try {
                for (Map.Entry<String, Member> e : b.read.entrySet()) {
                    Member m = e.getValue();
                    put(out, e.getKey(), serialize(m instanceof Method ? ((Method) m).invoke(o) : ((Field) m).get(o), depth + 1));
                }
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Could not serialize " + o.getClass().getName(), e);
            }
        }
        return out.isEmpty() ? null : out;
    }

    private static void put(Map<String, Object> m, String k, Object v) {
        if (v != null) m.put(k, v);
    }

    /** A node as getValue() gives it: HashMap, ArrayList (for keys 0..n), String, Long, Double, Boolean. */
    @SuppressWarnings("unchecked")
    static Object toJava(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> m = (Map<String, Object>) node;
        int max = -1;
        for (String k : m.keySet()) {
            Integer i = Repo.intKey(k);
            if (i == null || i < 0) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, i);
        }
        if (max < 2 * m.size()) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i <= max; i++) l.add(toJava(m.get(String.valueOf(i))));
            return l;
        }
        HashMap<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) out.put(e.getKey(), toJava(e.getValue()));
        return out;
    }

    private static DatabaseException fail(Object v, Type t) {
        return new DatabaseException("Failed to convert value of type " + v.getClass().getName() + " to " + t.getTypeName());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object v, Type t) {
        if (v == null) return null;
        if (t instanceof WildcardType) return convert(v, ((WildcardType) t).getUpperBounds()[0]);
        if (t instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) t;
            Class<?> raw = (Class<?>) p.getRawType();
            if (Map.class.isAssignableFrom(raw)) return toMap(v, p.getActualTypeArguments()[1], t);
            if (Collection.class.isAssignableFrom(raw)) return toList(v, p.getActualTypeArguments()[0], t);
            return convert(v, raw);
        }
        if (!(t instanceof Class)) return v;
        Class<?> c = (Class<?>) t;
        if (c == Object.class) return v;
        if (c == String.class || c == Boolean.class || c == boolean.class) {
            if (c == String.class ? v instanceof String : v instanceof Boolean) return v;
            throw fail(v, t);
        }
        if (c.isPrimitive() || Number.class.isAssignableFrom(c)) {
            if (!(v instanceof Number)) throw fail(v, t);
            Number n = (Number) v;
            // Values outside the target's range are narrowed silently here; Firebase throws a
            // DatabaseException for ints and longs out of range.
            if (c == Integer.class || c == int.class) return n.intValue();
            if (c == Long.class || c == long.class) return n.longValue();
            if (c == Double.class || c == double.class) return n.doubleValue();
            if (c == Float.class || c == float.class) return n.floatValue();
            if (c == Short.class || c == short.class) return n.shortValue();
            if (c == Byte.class || c == byte.class) return n.byteValue();
            if (c == Number.class) return n;
            throw fail(v, t);
        }
        if (c.isEnum()) {
            if (!(v instanceof String)) throw fail(v, t);
            try {
                return Enum.valueOf((Class) c, (String) v);
            } catch (IllegalArgumentException e) {
                throw new DatabaseException("Could not find enum value of " + c.getName() + " for value \"" + v + "\"");
            }
        }
        if (Map.class.isAssignableFrom(c)) return toMap(v, Object.class, t);
        if (Collection.class.isAssignableFrom(c)) return toList(v, Object.class, t);
        if (c.isArray()) throw new DatabaseException("Converting to Arrays is not supported, please use Lists instead");
        if (!(v instanceof Map)) throw fail(v, t);
        return bean(c).create((Map<String, Object>) v);
    }

    private static Object toMap(Object v, Type valueType, Type t) {
        Map<String, Object> out = new HashMap<>();
        if (v instanceof List) {
            List<?> l = (List<?>) v;
            for (int i = 0; i < l.size(); i++) if (l.get(i) != null) out.put(String.valueOf(i), convert(l.get(i), valueType));
            return out;
        }
        if (!(v instanceof Map)) throw fail(v, t);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) out.put((String) e.getKey(), convert(e.getValue(), valueType));
        return out;
    }

    private static Object toList(Object v, Type elementType, Type t) {
        if (!(v instanceof List)) throw fail(v, t);
        List<Object> out = new ArrayList<>();
        for (Object e : (List<?>) v) out.add(convert(e, elementType));
        return out;
    }

    private static Bean bean(Class<?> c) {
        return beans.computeIfAbsent(c, Bean::new);
    }

    private static String name(AccessibleObject m, String plain) {
        PropertyName p = m.getAnnotation(PropertyName.class);
        return p != null ? p.value() : plain;
    }

    /** getFooBar, isFooBar, setFooBar: fooBar; a leading run of capitals is lowered (getURL: url). */
    private static String name(Method m, int prefix) {
        char[] chars = m.getName().substring(prefix).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) chars[i] = Character.toLowerCase(chars[i]);
        return name(m, new String(chars));
    }

    private static final class Bean {
        final Class<?> type;
        /** Serialized properties: getters, then public fields. */
        final Map<String, Member> read = new LinkedHashMap<>();
        final Map<String, Method> setters = new HashMap<>();
        /** Fields set when a property has no setter: public fields and other fields named like a property. */
        final Map<String, Field> fields = new HashMap<>();

        Bean(Class<?> type) {
            this.type = type;
            for (Method m : type.getMethods()) {
                if (Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class || m.isBridge()
                        || m.isAnnotationPresent(Exclude.class)) continue;
                String n = m.getName();
                if (m.getParameterCount() == 0 && m.getReturnType() != void.class) {
                    if (n.startsWith("get") && n.length() > 3) read.putIfAbsent(name(m, 3), m);
                    else if (n.startsWith("is") && n.length() > 2) read.putIfAbsent(name(m, 2), m);
                } else if (m.getParameterCount() == 1 && n.startsWith("set") && n.length() > 3) {
                    setters.putIfAbsent(name(m, 3), m);
                }
            }
            for (Field f : type.getFields()) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers()) || f.isAnnotationPresent(Exclude.class)) continue;
                read.putIfAbsent(name(f, f.getName()), f);
                fields.putIfAbsent(name(f, f.getName()), f);
            }
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    String n = name(f, f.getName());
                    if (Modifier.isStatic(f.getModifiers()) || fields.containsKey(n) || !read.containsKey(n) && !setters.containsKey(n)) continue;
                    f.setAccessible(true);
                    fields.put(n, f);
                }
            }
        }

        Object create(Map<String, Object> values) {
            try {
                Constructor<?> ctor = type.getDeclaredConstructor();
                ctor.setAccessible(true);
                Object o = ctor.newInstance();
                for (Map.Entry<String, Object> e : values.entrySet()) {
                    Method s = setters.get(e.getKey());
                    Field f = fields.get(e.getKey());
                    if (s != null) {
                        Object v = convert(e.getValue(), s.getGenericParameterTypes()[0]);
                        if (v != null || !s.getParameterTypes()[0].isPrimitive()) s.invoke(o, v);
                    } else if (f != null) {
                        Object v = convert(e.getValue(), f.getGenericType());
                        if (v != null || !f.getType().isPrimitive()) f.set(o, v);
                    }
                }
                return o;
            } catch (NoSuchMethodException e) {
                throw new DatabaseException("Class " + type.getName() + " does not define a no-argument constructor.");
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Could not deserialize object of type " + type.getName(), e);
            }
        }
    }
}
