// Plain stand-in for db4o's com.db4o.config.EmbeddedConfiguration: db4o is not served here. The small
// working store in com.db4o (ObjectContainer) takes no settings.
package com.db4o.config;

public class EmbeddedConfiguration {
}
