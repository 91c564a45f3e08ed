// Plain stand-in for db4o's com.db4o.ObjectContainer: db4o is not served here. A small working replacement:
// the stored objects are kept in memory (queries hand back the same instances, and storing an object that
// is already stored keeps one copy); commit() writes them all to the file with Java serialization, so the
// stored classes must be Serializable. Opening reads the file back.
package com.db4o;

import com.db4o.query.Predicate;
import com.db4o.query.Query;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ObjectContainer {
    private final File file;
    private final List<Object> objects = new ArrayList<>();

    @SuppressWarnings("unchecked")
    ObjectContainer(String path) {
        file = new File(path);
        try {
            if (file.length() > 0) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    objects.addAll((List<Object>) in.readObject());
                }
            } else {
                file.createNewFile();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("cannot open " + path, e);
        }
    }

    public synchronized void store(Object obj) {
        if (indexOf(obj) < 0) {
            objects.add(obj);
        }
    }

    public synchronized void delete(Object obj) {
        int i = indexOf(obj);
        if (i >= 0) {
            objects.remove(i);
        }
    }

    public synchronized void commit() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(new ArrayList<>(objects));
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }

    /** Every stored object of the class or a subclass of it. */
    public synchronized <T> ObjectSet<T> query(Class<T> clazz) {
        List<T> found = new ArrayList<>();
        for (Object o : objects) {
            if (clazz.isInstance(o)) {
                found.add(clazz.cast(o));
            }
        }
        return new ObjectSet<>(found);
    }

    /** Every stored object of the type match() takes for which match() answers true. */
    @SuppressWarnings("unchecked")
    public synchronized <T> ObjectSet<T> query(Predicate<T> predicate) {
        Class<?> extent = extentOf(predicate);
        List<T> found = new ArrayList<>();
        for (Object o : objects) {
            if (extent.isInstance(o) && predicate.match((T) o)) {
                found.add((T) o);
            }
        }
        return new ObjectSet<>(found);
    }

    public Query query() {
        return new Query(this);
    }

    /** For Query: the stored objects at this moment. */
    public synchronized List<Object> storedObjects() {
        return new ArrayList<>(objects);
    }

    /** Identity, as db4o tells stored objects apart. */
    private int indexOf(Object obj) {
        for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i) == obj) {
                return i;
            }
        }
        return -1;
    }

    private static Class<?> extentOf(Predicate<?> predicate) {
        for (Class<?> c = predicate.getClass(); c != Predicate.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals("match") && m.getParameterCount() == 1 && !m.isBridge()) {
                    return m.getParameterTypes()[0];
                }
            }
        }
        return Object.class;
    }
}
