package com.dorneRa.builder;

/**
 * A builder that reads and writes one kind of entity through DbService.
 */
public interface IDbBuilder {

    void loadDb();
}
