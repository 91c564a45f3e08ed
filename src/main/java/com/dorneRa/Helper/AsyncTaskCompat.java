package com.dorneRa.Helper;

import android.os.AsyncTask;

/**
 * Runs an AsyncTask on the shared thread pool instead of the serial executor, so a task that
 * loops or sleeps does not hold up the other AsyncTasks of the app.
 */
public class AsyncTaskCompat {

    @SafeVarargs
    public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeParallel(
            AsyncTask<Params, Progress, Result> task, Params... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        return task;
    }
}
