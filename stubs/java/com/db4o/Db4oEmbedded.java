// Plain stand-in for db4o's com.db4o.Db4oEmbedded: db4o is not served here. Opens the small working
// file-backed store of ObjectContainer.
package com.db4o;

import com.db4o.config.EmbeddedConfiguration;

public class Db4oEmbedded {
    public static EmbeddedConfiguration newConfiguration() {
        return new EmbeddedConfiguration();
    }

    /** Opens the store kept in the file at path, creating the file if it does not exist. */
    public static ObjectContainer openFile(EmbeddedConfiguration config, String databaseFileName) {
        return new ObjectContainer(databaseFileName);
    }
}
