/*
 * Runs player requests on the calling thread instead of as background tasks. In batch mode each
 * request is queued in batch_. Otherwise the task runs at once and its response goes to the
 * callback. executeBatch sends the queued tasks as one request, then clears the queue and leaves
 * batch mode.
 */
package com.zendatra.kodi;

import com.zendatra.interfaces.ActionCallbackInterface;
import com.zendatra.json.JSONObject;

public class KodiPlayerSynchronous extends KodiPlayer {

    public KodiPlayerSynchronous(KodiHost host, ActionCallbackInterface<JSONObject> aif) {
        super(host, aif);
    }

    @Override
    protected void request(String action, JSONObject params) {
        KodiPlayerTask task = createTask(action, params, getCallback());
        if (batchMode_) {
            batch_.add(task);
        } else {
            // Uses the per-call callback, while the two-argument form uses the player's default
            // one.
            executeSynchronously(task, getCallback());
        }
    }

    @Override
    protected void request(String action, JSONObject params, ActionCallbackInterface<JSONObject> callback) {
        KodiPlayerTask task = createTask(action, params, callback);
        if (batchMode_) {
            batch_.add(task);
        } else {
            executeSynchronously(task, callback);
        }
    }

    @Override
    public void executeBatch() {
        // The batch reply goes to the player's default callback, not to the callbacks of the
        // queued tasks.
        executeSynchronously(createBatchTask(), getCallback());
        batch_.clear();
        batchMode_ = false;
    }

    /**
     * Calls doInBackground directly, so the task's onPostExecute never runs. Its own callback and
     * getResult are left unset, and the callback passed here is called instead.
     */
    private void executeSynchronously(KodiPlayerTask task, ActionCallbackInterface<JSONObject> callback) {
        JSONObject response = task.doInBackground();
        if (callback != null) {
            callback.onCallback(response);
        }
    }
}
