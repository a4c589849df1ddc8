package com.zendatra.kodi;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.zendatra.interfaces.ActionCallbackInterface;
import com.zendatra.json.JSONObject;
import com.zendatra.task.AsyncTaskWithCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public class KodiPlayerTask extends AsyncTaskWithCallback<Void, Void, JSONObject> {

    /**
     * Error code put in responses when the server can't be reached or the exchange throws.
     */
    public static int NOT_RUNNING = -1;
    public static int SC_OK = HttpURLConnection.HTTP_OK;
    public static int SC_UNAUTHORIZED = HttpURLConnection.HTTP_UNAUTHORIZED;

    private KodiServerConnector connector_;
    private KodiHost host_;
    private String method_;
    private JSONObject params_;
    private ActionCallbackInterface<JSONObject> callback_;
    private JSONObject result_;

    public KodiPlayerTask(KodiServerConnector connector, String method, JSONObject params, ActionCallbackInterface<JSONObject> callback) {
        connector_ = connector;
        method_ = method;
        params_ = params;
        callback_ = callback;
    }

    public KodiPlayerTask(KodiHost host, String method, JSONObject params, ActionCallbackInterface<JSONObject> callback) {
        host_ = host;
        method_ = method;
        params_ = params;
        callback_ = callback;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        establishConnection();
        // Null when neither a host was passed nor the connector supplied one.
        if (host_ == null) {
            return null;
        }
        return request();
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        result_ = response;
        super.onPostExecute(response);
        if (callback_ != null) {
            callback_.onCallback(response);
        }
    }

    /**
     * Runs on the calling thread, so onPostExecute is skipped and neither result_ nor the callback
     * is set.
     */
    public JSONObject runSynchronously() {
        return doInBackground();
    }

    private JSONObject request() {
        JSONObject jsonResponse = null;
        HttpURLConnection conn = null;
        try {
            if (!host_.checkConnectivity()) {
                return createNoConnectionError();
            }
            long start = System.nanoTime();

            String url = String.format("http://%s/jsonrpc", host_.getUrl());
            Log.d("URL RET", url);

            URL http = new URL(url);
            conn = createConnection(http);
            write(conn, createPostData());
            // A non-200 status returns only the code, and the body is not read.
            if (conn.getResponseCode() != SC_OK) {
                return createHTTPStatusError(conn.getResponseCode());
            }
            byte[] data = read(conn);
            // Elapsed nanoseconds, divided by 1000000 below to give milliseconds.
            long responsePrecision = System.nanoTime() - start;
            // Adds the round trip in milliseconds: 250000000 ns gives 250.
            jsonResponse = createResult(data);
            jsonResponse.put("response-time", (int) (responsePrecision / 1000000));
        } catch (Exception e) {
            host_.resetConnectivityCheck();
            if (connector_ != null) {
                connector_.connectionClosed();
            }
            return createNoConnectionError();
        }
        return jsonResponse;
    }

    protected JSONObject createResult(byte[] data) {
        return new JSONObject(new String(data));
    }

    protected Object createPostData() {
        return createJSON();
    }

    private JSONObject createHTTPStatusError(int sc) {
        JSONObject error = new JSONObject();
        error.put(KodiUtils.ERROR, sc);
        return error;
    }

    private JSONObject createNoConnectionError() {
        JSONObject error = new JSONObject();
        error.put(KodiUtils.ERROR, NOT_RUNNING);
        return error;
    }

    private byte[] read(HttpURLConnection conn) throws IOException {
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Copies the stream in 1024-byte chunks until read returns -1.
        for (int len; (len = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }

    private void write(HttpURLConnection conn, Object postData)
            throws IOException, UnsupportedEncodingException {
        OutputStream out = conn.getOutputStream();
        // toString lets the same code send a JSONObject or the batch subclass's JSONArray.
        out.write(postData.toString().getBytes("UTF-8"));
        out.close();
    }

    protected JSONObject createJSON() {
        JSONObject json = new JSONObject();
        json.put("jsonrpc", "2.0");
        json.put("method", method_);
        // The request id is always 1, so it can't tell replies apart.
        json.put("id", 1);
        if (params_ != null) {
            json.put("params", params_);
        }
        return json;
    }

    private HttpURLConnection createConnection(URL http) throws IOException, ProtocolException {
        HttpURLConnection conn = (HttpURLConnection) http.openConnection();
        addAuthentication(conn);
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        // Read timeout is 10 s and connect timeout is 15 s.
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(15000);
        conn.setRequestMethod("POST");
        // The request body is written after connect; Java's HttpURLConnection refuses that
        // unless output is enabled first.
        conn.setDoOutput(true);
        conn.connect();
        return conn;
    }

    private void addAuthentication(HttpURLConnection conn) {
        // Basic authentication is added only when both the username and the password are
        // non-empty.
        if (TextUtils.isEmpty(host_.getUsername())) {
            return;
        }
        if (TextUtils.isEmpty(host_.getPassword())) {
            return;
        }
        // NO_WRAP keeps the line break that DEFAULT appends out of the header value.
        byte[] auth = Base64.encode(String.format("%s:%s", host_.getUsername(), host_.getPassword()).getBytes(), Base64.NO_WRAP);
        conn.setRequestProperty("Authorization", "Basic " + new String(auth));
    }

    public JSONObject getResult() {
        return result_;
    }

    /**
     * Does nothing for tasks built from a host. Otherwise it connects if needed and then always
     * replaces host_ with the connector's server.
     */
    private void establishConnection() {
        if (connector_ == null) {
            return;
        }
        if (!connector_.isConnected()) {
            connector_.connectSynchronously(null);
        }
        host_ = connector_.getServer();
    }

}
