// Plain stand-in for db4o's com.db4o.query.Query (SODA queries): db4o is not served here. constrain() with
// a Class keeps objects of that class; on a descend(field) node, constrain(value) keeps objects whose field
// equals the value (numbers compare by value, whatever their boxed type).
package com.db4o.query;

import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    private static final Object NO_FIELD = new Object();

    private final ObjectContainer container;
    private final List<Object> constraints = new ArrayList<>();
    private final Map<String, Query> children = new LinkedHashMap<>();

    public Query(ObjectContainer container) {
        this.container = container;
    }

    public void constrain(Object constraint) {
        constraints.add(constraint);
    }

    public Query descend(String fieldName) {
        Query child = children.get(fieldName);
        if (child == null) {
            child = new Query(container);
            children.put(fieldName, child);
        }
        return child;
    }

    @SuppressWarnings("unchecked")
    public <T> ObjectSet<T> execute() {
        List<T> found = new ArrayList<>();
        for (Object o : container.storedObjects()) {
            if (matches(o)) {
                found.add((T) o);
            }
        }
        return new ObjectSet<>(found);
    }

    private boolean matches(Object o) {
        for (Object c : constraints) {
            if (c instanceof Class ? !((Class<?>) c).isInstance(o) : !sameValue(o, c)) {
                return false;
            }
        }
        for (Map.Entry<String, Query> child : children.entrySet()) {
            Object value = fieldValue(o, child.getKey());
            if (value == NO_FIELD || !child.getValue().matches(value)) {
                return false;
            }
        }
        return true;
    }

    private static boolean sameValue(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return Objects.equals(a, b);
    }

    private static Object fieldValue(Object o, String name) {
        for (Class<?> c = o == null ? null : o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                return NO_FIELD;
            }
        }
        return NO_FIELD;
    }
}
