/*
 * doInBackground runs a blocking HttpURLConnection exchange and either returns the body or stores
 * the exception in failure and returns null. onPostExecute then reads failure to choose which
 * callback method to call.
 */
package update.network;

import android.os.AsyncTask;

import update.http.ResponseCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One request to the distribution server, run on TaskExecutor's pool; the callback, if any, gets the
 * body on the main thread. With the system property classlive.server set, the request goes to that
 * server, same path and query.
 */
public class HttpRequest extends AsyncTask<Void, Void, String> {
    private final String url;
    private final String body;
    private final String method;
    private final ResponseCallback callback;
    /**
     * Written only on the background thread and read after it finishes; non-null means result is
     * null.
     */
    private Exception failure;

    public HttpRequest(String url, String method, ResponseCallback callback) {
        this(url, null, method, callback);
    }

    public HttpRequest(String url, String body, String method, ResponseCallback callback) {
        this.url = url;
        this.body = body;
        this.method = method;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            String server = System.getProperty("classlive.server");
            URL target = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) (server == null ? target : new URL(server + target.getFile())).openConnection();
            connection.setRequestMethod(method);
            // A connect or read taking over 10 seconds throws a timeout, which is stored as the
            // failure.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // A body is sent only when one was given, as UTF-8 bytes labelled application/json.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status of 400 or more becomes an IOException such as "HTTP 404", and the error
            // body is not read.
            if (connection.getResponseCode() >= 400) throw new IOException("HTTP " + connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
                // The reply is decoded as UTF-8 whatever charset the server declares.
                return bytes.toString("UTF-8");
            }
        } catch (Exception e) {
            failure = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Without a callback the reply and any failure are silently dropped.
        if (callback == null) return;
        if (failure != null) {
            callback.onFailure(failure);
        } else {
            callback.onSuccess(result);
        }
    }
}
