package com.dorneRa.db;

/**
 * Marks a model class that DbService stores in the object database.
 */
public interface IDomainEntity<T> {
}
