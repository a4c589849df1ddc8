/*
 * POSTs params_ as a UTF-8 body to url_ and returns the response text, synchronously on the
 * calling thread. build resets the timeout counter and reads, line by line, the stream that
 * retrieveStream opens, which retries after socket timeouts. A connection failure or read error
 * yields null.
 */
package com.zendatra.web;

import android.text.TextUtils;
import android.util.Log;

import com.zendatra.util.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class URLRetriever {

    private String params_;
    private String url_;
    private int socketTimeouts_;

    public URLRetriever(String url, String params) {
        url_ = url;
        params_ = params;
        socketTimeouts_ = 0;
    }

    public String build() {
        return read();
    }

    /**
     * Each socket timeout adds one to socketTimeouts_ and triggers a retry after 500 ms while the
     * count is below 3: the first and second timeouts retry, and the third returns null, so at
     * most three attempts are made. Any other error returns null at once.
     */
    private InputStream retrieveStream() {
        final String url = this.url_;
        try {
            final URL u = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            conn.setRequestMethod("POST");
            writePostParameters(conn);
            conn.connect();
            return conn.getInputStream();
        } catch (final SocketTimeoutException e) {
            Log.e(URLRetriever.class.getSimpleName(), "Socket time out: " + this.socketTimeouts_, e);
            socketTimeouts_++;
            if(socketTimeouts_ < 3) {
                try {
                    Thread.sleep(500l);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    // Keeps the interrupt for the caller and retries no more.
                    Thread.currentThread().interrupt();
                    return null;
                }
                return retrieveStream();
            }
        } catch (Throwable e) {
            Log.e(URLRetriever.class.getSimpleName(), "Cannot connect with website: " + e.getMessage(), e);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Must run before connect and getInputStream; a null or empty params_ sends no body.
     */
    private void writePostParameters(HttpURLConnection conn) throws IOException, UnsupportedEncodingException {
        if(!TextUtils.isEmpty(params_)) {
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(params_);
            writer.flush();
            writer.close();
            os.close();
        }
    }

    @Override
    public String toString() {
        if(!StringUtils.isBlank(params_)) {
            return url_ + "?" + params_;
        }
        return url_;
    }

    private String read() {
        // Resets the retry budget so each build gets three attempts instead of whatever an earlier
        // call left over.
        socketTimeouts_ = 0;
        final InputStream stream = retrieveStream();
        StringBuilder sb = new StringBuilder();

        Reader reader = null;
        try
        {
            // A null stream from retrieveStream makes InputStreamReader throw
            // NullPointerException, which the catch below turns into a null result.
            reader = new InputStreamReader(stream);
            BufferedReader bufferedReader = new BufferedReader(reader);

            // readLine strips both \r\n and \n, and a \n is appended to each line, so a non-empty
            // result always ends with a newline and an empty body gives the empty string. Bytes
            // are decoded with the platform default charset.
            for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
                sb.append(line);
                sb.append('\n');
            }
        } catch (final Exception e) {
            try {
                if(reader != null) {
                    reader.close();
                }
            } catch (final IOException e1) {
                e1.printStackTrace();
            }
            return null;
        } finally {
            try {
                if(reader != null) {
                    reader.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }
}
