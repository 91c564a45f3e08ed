// Plain stand-in for db4o's com.db4o.query.Predicate (native queries): db4o is not served here. The
// extent is the class match() takes; ObjectContainer.query(Predicate) runs match() on each stored object
// of it.
package com.db4o.query;

import java.io.Serializable;

public abstract class Predicate<T> implements Serializable {
    public abstract boolean match(T candidate);
}
