// Plain stand-in for db4o's com.db4o.ObjectSet: db4o is not served here. A query result: a list of the
// stored objects themselves.
package com.db4o;

import java.util.ArrayList;
import java.util.Collection;

public class ObjectSet<T> extends ArrayList<T> {
    public ObjectSet(Collection<? extends T> found) {
        super(found);
    }
}
