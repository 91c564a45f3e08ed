package com.dorneRa.db;

import java.util.List;

/**
 * Storage of domain entities in the object database.
 */
public interface IDbService {

    <T> void Save(IDomainEntity<T> entity);

    <T> void Save(List<T> entity);

    void SetDbPath(String dbPath);

    <T> void Delete(Class<T> entity);

    <T> List<T> Get(Class<T> entity);

    <T> List<T> GetOld(Class<T> entity);

    <T> T GetById(Class<T> entity, long returnId);
}
