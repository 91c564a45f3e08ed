/*
 * Gives the app one shared db4o ObjectContainer and wraps store, delete and query calls on it.
 * Each operation calls GetDb, which runs MyTask on a background thread and blocks on get() for the
 * result. The task opens the file named by _dbName only while no container is held, so SetDbfile
 * matters only before the first open. Every operation catches and logs exceptions, so callers get
 * an empty list or null rather than an error.
 */
package com.dorneRa.db;

import android.os.AsyncTask;
import android.os.Build;

import com.db4o.Db4oEmbedded;
import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;
import com.db4o.config.EmbeddedConfiguration;
import com.db4o.ext.DatabaseFileLockedException;
import com.db4o.query.Query;
import com.dorneRa.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DbService
        implements IDbService {

    public static final String LOG_TAG = "ESCORT_database";

    private static ObjectContainer _objectContainer;
    private static String _dbName = "escort.db4o";

    /**
     * Synchronized, so a second caller waits until the first open has finished and then reuses
     * that container. If get() throws, the field keeps its earlier value, which may still be null.
     */
    private synchronized static ObjectContainer GetDb(boolean isDorneRa) {
        try {

            // From Honeycomb on, plain execute would queue the task on AsyncTask's shared serial
            // executor behind other tasks, so the thread pool executor is named explicitly.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                _objectContainer = new MyTask(isDorneRa).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
            } else {
                _objectContainer = new MyTask(isDorneRa).execute().get();
            }
        } catch (DatabaseFileLockedException ex) {
            Logger.e(LOG_TAG, "File locked exception ignoring" + ex.getMessage());
        } catch (Exception ex) {
            ex.getMessage();
        }
        return _objectContainer;
    }

    private static EmbeddedConfiguration GetConfig() {
        DbConfigurationBuilder cb = new DbConfigurationBuilder();
        return cb.getConfiguration();
    }

    public static void SetDbfile(String filename) {
        _dbName = filename;
    }

    public ObjectContainer ObjectContainer() {
        return GetDb(true);
    }

    @Override
    public <T> void Save(IDomainEntity<T> entity) {
        try {
            ObjectContainer db = GetDb(true);
            // store and commit run on the caller's thread once GetDb returns; a null container
            // raises an exception that is caught and logged, so nothing is saved and nothing
            // reaches the caller.
            db.store(entity);
            db.commit();

        } catch (Exception ex) {
            Logger.e(LOG_TAG, this.getClass().getName(), ex);
        }

    }

    @Override
    public <T> void Save(List<T> entity) {
        try {
            ObjectContainer db = GetDb(true);
            Iterator iterate = entity.iterator();

            // All items are stored first and then committed once, so a failure partway through
            // logs the error and this call never commits the earlier stores.
            while (iterate.hasNext()) {
                db.store((T) iterate.next());
            }

            db.commit();
        } catch (Exception ex) {
            Logger.e(LOG_TAG, this.getClass().getName(), ex);
        }
    }

    @Override
    public void SetDbPath(String dbPath) {
    }

    @Override
    public <T> void Delete(Class<T> entity) {
        try {
            ObjectContainer db = GetDb(true);
            // Removes every stored instance of the given class, not one object, then commits once
            // for the whole batch.
            ObjectSet results = db.query(entity);
            Iterator iterate = results.iterator();
            while (iterate.hasNext()) {
                db.delete((T) iterate.next());
            }
            db.commit();
        } catch (Exception ex) {
            Logger.e(LOG_TAG, this.getClass().getName(), ex);
        }
    }

    @Override
    public <T> List<T> Get(Class<T> entity) {
        List<T> list;
        try {
            ObjectContainer db = GetDb(true);

            // The db4o ObjectSet from query(Class) implements List, so it is returned as is; on
            // failure an empty ArrayList is returned instead.
            list = db.query(entity);

            return list;
        } catch (Exception ex) {
            Logger.e(LOG_TAG, this.getClass().getName(), ex);
        }
        return new ArrayList<T>();
    }

    @Override
    public <T> List<T> GetOld(Class<T> entity) {
        List<T> list;
        try {
            // false makes a fresh open use db4o's default configuration instead of
            // DbConfigurationBuilder's; if a container is already open, that one is used and the
            // flag has no effect.
            ObjectContainer db = GetDb(false);

            list = db.query(entity);

            return list;
        } catch (Exception ex) {
            Logger.e(LOG_TAG, this.getClass().getName(), ex);
        }
        return new ArrayList<T>();
    }

    @Override
    public <T> T GetById(Class<T> entity, long returnId) {
        try {
            ObjectContainer db = GetDb(true);

            Query query = db.query();
            query.constrain(entity);
            // Matches objects of the class whose field named id equals returnId; the first match
            // is returned, or null when nothing matches or the query fails.
            query.descend("id").constrain(returnId);
            ObjectSet objectSet = query.execute();

            if (objectSet != null && objectSet.size() != 0) {
                return (T) objectSet.get(0);
            } else {
                return null;
            }
        } catch (Exception ex) {
            Logger.e(LOG_TAG, this.getClass().getName(), ex);
        }
        return null;
    }

    /**
     * Opens the container off the calling thread; onPostExecute does nothing because GetDb
     * collects the result through get().
     */
    private static class MyTask extends AsyncTask<Void, Void, ObjectContainer> {
        boolean isDorneRa;

        public MyTask(boolean isDorneRa) {
            this.isDorneRa = isDorneRa;
        }

        @Override
        protected ObjectContainer doInBackground(Void... params) {

            try {

                if (isDorneRa) {
                    // Reuses the static container when it is set, so the file is opened at most
                    // once per process; an open failure is logged and the current field value,
                    // possibly null, is returned.
                    _objectContainer = _objectContainer == null ? Db4oEmbedded.openFile(DbService.GetConfig(), _dbName) : _objectContainer;
                } else {
                    _objectContainer = _objectContainer == null ? Db4oEmbedded.openFile(Db4oEmbedded.newConfiguration(), _dbName) : _objectContainer;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Logger.e("doInBackground", "ProceedToMainScreen: " + ex.getMessage());
            }
            return DbService._objectContainer;
        }

        @Override
        protected void onPostExecute(ObjectContainer result) {

        }
    }
}
