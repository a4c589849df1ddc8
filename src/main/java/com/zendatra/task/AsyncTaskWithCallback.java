package com.zendatra.task;

import android.os.AsyncTask;

/**
 * AsyncTask that executes a callback to notify its completion.
 *
 * The callback TaskCallback has been set with the callback method.
 * The callback will only contain success = true if the task finished in onPostExecute
 */
public abstract class AsyncTaskWithCallback<Params, Progress, Result>  extends AsyncTask<Params, Progress, Result> {

    private TaskCallback callback_;

    /**
     * Runs on the UI thread after doInBackground returns normally; this is the only path that
     * reports success = true.
     */
    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        callback(true);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        callback(false);
    }

    @Override
    protected void onCancelled(Result result) {
        super.onCancelled(result);
        callback(false);
    }

    /**
     * Returns this so a task can be built and given its callback in one expression. Setting it
     * again replaces the previous callback.
     */
    public AsyncTaskWithCallback<Params, Progress, Result> callback(TaskCallback callback) {
        this.callback_ = callback;
        return this;
    }

    /**
     * A task with no callback set finishes silently.
     */
    private void callback(boolean success) {
        if (callback_ != null) {
            callback_.onCallback(this, success);
        }
    }

    /**
     * Callback executed when the task in onPostExecute or onCancelled.
     * If the task called onPostExecute this will be the only callback executed.
     * If the task called onCancel the callback will be executed twice.
     */
    public interface TaskCallback {
        /**
         * @param task
         * @param success - true if onPostExecute launched this callback
         *                  false if onCancelled launched this callback
         */
        void onCallback(AsyncTaskWithCallback<?,?,?> task, boolean success);
    }
}
