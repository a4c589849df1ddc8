/*
 * Waits delay_ milliseconds on an AsyncTask background thread, then calls the optional callback
 * with null from onPostExecute on the main thread.
 */
package com.zendatra.web;

import android.os.AsyncTask;

import com.zendatra.interfaces.ActionCallbackInterface;

public class SleepAsyncTask extends AsyncTask<Void, Void, Void> {

    private ActionCallbackInterface<Void> callback_;
    private int delay_;

    public SleepAsyncTask(int delay, ActionCallbackInterface<Void> callback) {
        delay_ = delay;
        callback_ = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return sleep();
    }

    private Void sleep() {
        try {
            // An interrupt cuts the wait short but is only logged, so the callback still fires,
            // just early.
            Thread.sleep(delay_);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if(callback_ != null) {
            callback_.onCallback(null);
        }
    }
}
