// Plain stand-in for db4o's com.db4o.ext.DatabaseFileLockedException: db4o is not served here. Unchecked,
// like all db4o exceptions.
package com.db4o.ext;

public class DatabaseFileLockedException extends RuntimeException {
    public DatabaseFileLockedException(String databaseDescription) {
        super(databaseDescription);
    }
}
