/*
 * Fetches a URL as text on an AsyncTask: doInBackground calls request, which opens a POST
 * connection, reads the whole body into memory and decodes it, optionally after charset detection.
 * onPostExecute stores the text in result_ and passes it to the optional callback.
 * runSynchronously does the same fetch on the calling thread but skips onPostExecute, so neither
 * of those steps happens. When autoLogin is set, credentials taken from user:pass@ in the URL are
 * sent as Basic authentication. Failures show up only as a null result.
 */
package com.zendatra.web;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.zendatra.interfaces.ActionCallbackInterface;
import com.zendatra.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;
import org.mozilla.universalchardet.UniversalDetector;

public class TextFileDownloadedTask extends AsyncTask<Void, Void, String> {

    public static int SC_OK = 200;
    public static int SC_UNAUTHORIZED = 401;
    private ActionCallbackInterface<String> callback_;
    private String method_;
    private String pass_;
    private JSONObject params_;
    private String result_;
    private String url_;
    private String username_;
    private boolean detectEncoding_;

    public TextFileDownloadedTask(String url, ActionCallbackInterface<String> callback) {
        this(url, callback, false);
    }

    /**
     * Forwards detectEncoding and enables autoLogin.
     */
    public TextFileDownloadedTask(String url, ActionCallbackInterface<String> callback, boolean detectEncoding) {
        this(url, callback, detectEncoding, true);
    }

    public TextFileDownloadedTask(String url, ActionCallbackInterface<String> callback, boolean detectEncoding, boolean autoLogin) {
        url_ = url;
        callback_ = callback;
        detectEncoding_ = detectEncoding;
        if(autoLogin) {
            initLoginDetails();
        }
    }

    private void initLoginDetails() {
        Pattern auth = Pattern.compile("(ftp|sftp|http|https)://(\\S+):(\\S+)@.*");
        Matcher m = auth.matcher(url_);
        if(m.matches()) {
            username_ = m.group(2);
            pass_ = m.group(3);
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        return request();
    }

    @Override
    protected void onPostExecute(String result) {
        result_ = result;
        super.onPostExecute(result);
        if(callback_ != null) {
            callback_.onCallback(result);
        }
    }

    public String runSynchronously() {
        return doInBackground();
    }

    /**
     * Any status other than 200, including 401, returns null without reading the body, and so does
     * any exception. Without detection, or when detection finds nothing, the bytes are decoded
     * with the platform default charset.
     */
    private String request() {
        HttpURLConnection conn = null;
        URL url = null;
        try {
            url = new URL(url_);
            conn = createConnection(url);
            final int responseCode = conn.getResponseCode();
            if(responseCode != SC_OK) {
                return null;
            }
            byte [] bytes  = read(conn);

            if(detectEncoding_) {
                final Charset encoding = detectEncoding(bytes);
                if (encoding != null) {
                    return new String(bytes, encoding);
                }
            }

            return new String(bytes);
        } catch (Exception e) {
            Log.e(TextFileDownloadedTask.class.getSimpleName(), "Cannot talk to server", e);
            return null;
        }
    }

    /**
     * jchardet is tried first and juniversalchardet only when jchardet returns null; an exception
     * from either ends detection with null.
     */
    private Charset detectEncoding(byte[] bytes) {
        try {
            Charset c = detectEncodingJCharDet(bytes);

            if(c != null) return c;

            return detectEncodingJUniversalCharDet(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private Charset detectEncodingJUniversalCharDet(byte[] bytes) throws IOException {
        UniversalDetector detector = new UniversalDetector(null);

        String encoding = null;

        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

        int nread;
        byte[] buf = new byte[1024];
        // Feeding stops once the detector has decided; dataEnd then finalizes the guess, and
        // getDetectedCharset can still be null.
        while ((nread = bais.read(buf)) > 0 && !detector.isDone()) {
            detector.handleData(buf, 0, nread);
        }

        detector.dataEnd();

        encoding = detector.getDetectedCharset();

        detector.reset();

        if(encoding == null) {
            return null;
        }

        return Charset.forName(encoding);
    }

    private Charset detectEncodingJCharDet(byte[] bytes) throws Exception {
        nsDetector det = new nsDetector(0);

        final List<Charset> charsets = new ArrayList<>();

        // Set an observer...
        // The Notify() will be called when a matching charset is found.

        det.Init(new nsICharsetDetectionObserver() {
            @Override
            public void Notify(final String charset) {
                final Charset c = Charset.forName(charset);
                if(c != null) {
                    charsets.add(c);
                }
            }
        });

        final ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        final byte[] buf = new byte[1024];

        boolean done = false;
        boolean isAscii = true;
        int len;

        // Chunks are checked for ASCII until the first non-ASCII one; from that chunk on, DoIt
        // receives data until it reports done. The chunks before it are all ASCII and are never
        // fed to DoIt.
        while ((len = bais.read(buf,0,buf.length)) != -1) {

            // Check if the stream is only ascii.
            if (isAscii)
                isAscii = det.isAscii(buf, len);

            // DoIt if non-ascii and not done yet.
            if (!isAscii && !done){
                done = det.DoIt(buf, len, false);
            }
        }
        det.DataEnd();

        // If every chunk was ASCII, the result is ASCII even when Notify never fired; otherwise
        // the first charset reported wins.
        if (isAscii) {
            return Charset.forName("ASCII");
        }

        if (!charsets.isEmpty()) {
            return charsets.get(0);
        }

        return null;
    }

    /**
     * The whole body is buffered in memory, and the stream is closed only when reading finishes
     * without an exception.
     */
    private byte[] read(HttpURLConnection conn) throws IOException {
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        int len;

        while((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();

        return out.toByteArray();
    }

    /**
     * Builds a JSON-RPC 2.0 envelope with a fixed id of 1 and leaves params out when it is null.
     */
    protected JSONObject createJSON() {
        JSONObject json = new JSONObject();
        json.put("jsonrpc", "2.0");
        json.put("method", method_);
        json.put("id", 1);
        if(params_ != null) {
            json.put("params", params_);
        }
        return json;
    }

    /**
     * No body is written, so the POST goes out empty under a JSON content type. The timeouts are
     * 15 s to connect and 10 s per read, and the connection is opened here, before request asks
     * for the response code.
     */
    private HttpURLConnection createConnection(URL url) throws IOException, ProtocolException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        addAuthentication(conn);
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        conn.setReadTimeout(10000 /*milliseconds*/);
        conn.setConnectTimeout(15000 /* milliseconds */);
        conn.setRequestMethod("POST");
        conn.connect();
        return conn;
    }

    /**
     * The header is added only when both username and password are non-empty. The pair is turned
     * into bytes with the platform default charset before Base64 encoding.
     */
    private void addAuthentication(HttpURLConnection conn) {
        if(TextUtils.isEmpty(username_)) {
            return;
        } else if(TextUtils.isEmpty(pass_)) {
            return;
        }
        final String authvalue = String.format("%s:%s", username_, pass_);
        // NO_WRAP keeps the newline that DEFAULT appends out of the header value.
        byte[] encoded = Base64.encode(authvalue.getBytes(), Base64.NO_WRAP);
        conn.setRequestProperty("Authorization", "Basic " + (new String(encoded)));
    }

    /**
     * Null until onPostExecute has run; runSynchronously does not set it.
     */
    public String getResult() {
        return result_;
    }
}
