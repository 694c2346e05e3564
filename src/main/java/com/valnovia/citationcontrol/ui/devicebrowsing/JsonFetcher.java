/*
 * Performs an HTTP GET on a new background thread as soon as it is constructed. It then posts the
 * response body, or null, to the main thread for the consumer. The object keeps no state;
 * construction is the whole call.
 */
package com.valnovia.citationcontrol.ui.devicebrowsing;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches a URL with a GET on a background thread and hands the body, or null on any failure,
 * to the consumer on the main thread.
 */
public class JsonFetcher {

    private static final String TAG = JsonFetcher.class.getSimpleName();
    /**
     * Used for both connecting and reading, so a slow server can take up to 10 s in each phase
     * before giving up.
     */
    private static final int TIMEOUT_MS = 10000;

    public interface Consumer {
        void process(String json);
    }

    public JsonFetcher(final Consumer consumer, final String url) {
        // Created on the constructing thread but bound to the main looper, so the consumer always
        // runs on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Never throws here, because fetch turns I/O failures into null.
                final String body = fetch(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        consumer.process(body);
                    }
                });
            }
        }, TAG).start();
    }

    private static String fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200, including redirects not followed automatically, gives
            // null without reading a body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which stops the loop. An empty body
                // yields "", not null.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            // The body is always decoded as UTF-8, whatever charset the server declares.
            return body.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            Log.w(TAG, "Not fetched: " + url, e);
            return null;
        } finally {
            // Runs on every path, including the early non-200 return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
