package com.dorneRa.db;

import com.db4o.Db4oEmbedded;
import com.db4o.config.EmbeddedConfiguration;

/**
 * Builds the configuration DbService opens the app's object database with.
 */
public class DbConfigurationBuilder {

    private final EmbeddedConfiguration configuration;

    public DbConfigurationBuilder() {
        configuration = Db4oEmbedded.newConfiguration();
    }

    public EmbeddedConfiguration getConfiguration() {
        return configuration;
    }
}
