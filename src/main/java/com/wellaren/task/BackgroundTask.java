/*
 * Wraps one AsyncTask so that subclasses implement four hooks without parameters. The inner task
 * forwards each callback to the outer hook and updates status.
 */
package com.wellaren.task;

import android.os.AsyncTask;

/**
 * Runs doInBackground() off the main thread and hands its result to onPostExecute on the main
 * thread; status tells whether it has finished.
 */
public abstract class BackgroundTask
{
    public enum Status
    {
        PENDING, RUNNING, FINISHED
    }

    /**
     * Set to RUNNING by execute, and to FINISHED only after onPostExecute or onCancelled returns,
     * so those hooks still see RUNNING.
     */
    public volatile Status status = Status.PENDING;

    private final AsyncTask<Object, Void, Object> task = new AsyncTask<Object, Void, Object>()
    {
        @Override
        protected void onPreExecute()
        {
            BackgroundTask.this.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params)
        {
            // The only hook run on the worker thread; the other three run on the main thread.
            return BackgroundTask.this.doInBackground();
        }

        @Override
        protected void onPostExecute(Object result)
        {
            BackgroundTask.this.onPostExecute(result);
            status = BackgroundTask.Status.FINISHED;
        }

        @Override
        protected void onCancelled()
        {
            BackgroundTask.this.onCancelled();
            status = BackgroundTask.Status.FINISHED;
        }
    };

    public final void execute(Object... params)
    {
        status = Status.RUNNING;
        // AsyncTask throws IllegalStateException on a second execute, so each instance runs once;
        // since API 11, execute runs tasks one after another on a shared serial executor.
        task.execute(params);
    }

    protected abstract void onPreExecute();

    protected abstract Object doInBackground();

    protected abstract void onPostExecute(Object result);

    protected abstract void onCancelled();
}
