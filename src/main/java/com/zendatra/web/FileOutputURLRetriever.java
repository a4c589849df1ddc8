/*
 * Downloads a URL with OkHttp into a file under base, named filename plus an extension guessed
 * from the URL. build runs read on the calling thread: read fetches the body, creates the target
 * through createFile and guessExtension, and streams the bytes into it. file_ holds the result, or
 * null after an IOException. params_ is used only by toString and is never sent.
 */
package com.zendatra.web;

import android.util.Log;

import com.zendatra.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileOutputURLRetriever {

    private String defaultExtension_;
    private String filename_;
    private String url_;
    private String urlFilename_;
    private String params_;
    private File base_;
    private File file_;

    public FileOutputURLRetriever(String url, String params, File base, String filename, String defaultExtension) {
        url_ = url;
        params_ = params;
        // Takes the text after the last slash; with no slash, lastIndexOf gives -1 and the whole
        // URL is kept.
        urlFilename_ = url.substring(url.lastIndexOf("/") + 1);
        base_ = base;
        filename_ = filename;
        defaultExtension_ = defaultExtension;
    }

    /**
     * Returns null when the server answers an error status, or the request or the write fails
     * with an IOException.
     */
    public File build() {
        read();
        return file_;
    }

    /**
     * A non-2xx status is turned into an IOException so it takes the same path as network and
     * write errors. Other exceptions, such as OkHttp rejecting a malformed URL, are not caught and
     * reach the caller of build. Closing the response in finally also closes the body stream.
     */
    private void read() {
        Response response = null;
        InputStream stream;
        try {
            Log.d("URL RET", url_);
            final OkHttpClient client = new OkHttpClient().newBuilder()
                    .followRedirects(true)
                    .followSslRedirects(true)
                    .build();
            final Request request = new Request.Builder()
                    .url(url_)
                    .build();
            response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP status " + response.code());
            }
            stream = response.body().byteStream();

            file_ = createFile();

            // append=false truncates any existing file, so calling build again overwrites the
            // earlier download.
            try (FileOutputStream fos = new FileOutputStream(file_, false)) {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = stream.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
            }
        } catch (IOException e) {
            file_ = null;
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    @Override
    public String toString() {
        if(!StringUtils.isBlank(params_)) {
            return url_ + "?" + params_;
        }
        return url_;
    }

    private File createFile() {
        String outFilename = filename_;
        String ext = guessExtension();
        if(ext != null) {
            outFilename += "." + ext;
        }
        return new File(base_, outFilename);
    }

    /**
     * An extension is accepted only if at most three characters follow the last dot: for
     * report.pdf, lastDot is 6 and the length is 10, so 10 - 6 = 4 and pdf is returned, while
     * data.json gives 5 and falls through to the default. lastDot > 0 rejects a segment that
     * starts with a dot, but the check on the full URL can still accept one such as .gz. If
     * defaultExtension_ is null, createFile adds no extension.
     */
    private String guessExtension() {
        int lastDot;

        lastDot = urlFilename_.lastIndexOf(".");
        if(lastDot > 0) {
            if(urlFilename_.length() - lastDot <= 4) {
                return urlFilename_.substring(lastDot + 1);
            }
        }

        lastDot = url_.lastIndexOf(".");
        if(lastDot > 0) {
            if(url_.length() - lastDot <= 4) {
                return url_.substring(lastDot + 1);
            }
        }

        return defaultExtension_;
    }
}
