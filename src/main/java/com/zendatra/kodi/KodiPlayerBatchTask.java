/*
 * Sends many player requests as one JSON-RPC batch. createPostData turns queued tasks into a JSON
 * array for the POST body, and createResult wraps the array reply under the "batch" key. Each
 * createPostData call takes up to TASKS_PER_BATCH tasks out of tasks_, so calling it again yields
 * the next chunk, not the same body.
 */
package com.zendatra.kodi;

import com.zendatra.interfaces.ActionCallbackInterface;
import com.zendatra.json.JSONArray;
import com.zendatra.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class KodiPlayerBatchTask extends KodiPlayerTask {

    private static final int TASKS_PER_BATCH = 50000;
    public static final String BATCH = "batch";

    private List<KodiPlayerTask> tasks_;

    public KodiPlayerBatchTask(KodiHost host,
                               List<KodiPlayerTask> tasks,
                               ActionCallbackInterface<JSONObject> callback) {
        // Method and params are null because the body comes from the overridden createPostData
        // rather than from a single createJSON call.
        super(host, null, null, callback);
        // Copied so that getNextBatch can shrink the list without touching the caller's list.
        tasks_ = new ArrayList<>(tasks);
    }

    public KodiPlayerBatchTask(KodiServerConnector connector,
                               List<KodiPlayerTask> tasks,
                               ActionCallbackInterface<JSONObject> callback) {
        super(connector, null, null, callback);
        tasks_ = new ArrayList<>(tasks);
    }

    @Override
    protected Object createPostData() {
        JSONArray batch = new JSONArray();
        for (KodiPlayerTask task : getNextBatch()) {
            batch.put(task.createJSON());
        }
        return batch;
    }

    @Override
    protected JSONObject createResult(byte[] data) {
        // The server answers a batch with a JSON array, so the reply is parsed as an array, not an
        // object.
        JSONArray arr = new JSONArray(new String(data));
        JSONObject obj = new JSONObject();
        obj.put(BATCH, arr);
        return obj;
    }

    private List<KodiPlayerTask> getNextBatch() {
        List<KodiPlayerTask> batch;
        // With 120 tasks, all are taken and tasks_ is emptied. With exactly 50000, the else branch
        // takes all of them and leaves an empty sublist.
        if (tasks_.size() < TASKS_PER_BATCH) {
            batch = new ArrayList<>(tasks_);
            tasks_.clear();
        } else {
            batch = new ArrayList<>(tasks_.subList(0, TASKS_PER_BATCH));
            // tasks_ becomes a view over the rest of the previous list.
            tasks_ = tasks_.subList(TASKS_PER_BATCH, tasks_.size());
        }
        return batch;
    }
}
