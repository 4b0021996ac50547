package api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.util.DisasterLog;
import app.util.NavigationIntents;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the app's server requests. A subclass names the URL, method, headers and body;
 * execute sends it with HttpURLConnection off the main thread, hands the response body to
 * onResponse on that thread, and then calls the callback on the main thread: success for any
 * HTTP response, networkError when no response arrived.
 */
public abstract class ApiRequest {

    /** Called on the main thread when a request ends. */
    public interface RequestCallback {
        void success(ApiRequest request);

        void networkError();
    }

    /** What went wrong with a request that got an HTTP answer other than 200. */
    public static class ApiError {
        private final String message;

        public ApiError(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private static final int DEFAULT_TIMEOUT = 10000;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    protected String appVersion;
    private int statusCode = -1;
    private ApiError error = null;

    public ApiRequest(Context context) {
        this.appVersion = NavigationIntents.getVersionName();
    }

    public abstract String getUrl();

    public abstract String getMethod();

    public abstract String getContentType();

    public HashMap<String, String> getHeaders() {
        return new HashMap<>();
    }

    /** The request body: a form-encoded String or a JSONObject; null sends none. */
    public Object getBody() {
        return null;
    }

    public int getConnectTimeout() {
        return DEFAULT_TIMEOUT;
    }

    public int getReadTimeout() {
        return DEFAULT_TIMEOUT;
    }

    /** Receives the response body (the error body for a failed status) before the callback runs. */
    public abstract void onResponse(String response);

    /** The HTTP status of the last response, -1 before one arrived. */
    public int getStatusCode() {
        return statusCode;
    }

    protected void setError(ApiError error) {
        this.error = error;
    }

    public ApiError getError() {
        return error;
    }

    public void execute(final RequestCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            boolean answered;
            try {
                String response = connect();
                onResponse(response);
                answered = true;
            } catch (IOException e) {
                DisasterLog.logErrorWithTag("ApiRequest", "network error: " + e);
                answered = false;
            }
            final boolean success = answered;
            mainHandler.post(() -> {
                if (success) {
                    callback.success(ApiRequest.this);
                } else {
                    callback.networkError();
                }
            });
        });
    }

    private String connect() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(getUrl()).openConnection();
        try {
            connection.setRequestMethod(getMethod());
            connection.setConnectTimeout(getConnectTimeout());
            connection.setReadTimeout(getReadTimeout());
            connection.setRequestProperty("Content-Type", getContentType());
            for (Map.Entry<String, String> header : getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            Object body = getBody();
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            statusCode = connection.getResponseCode();
            InputStream in = statusCode < HttpURLConnection.HTTP_BAD_REQUEST
                    ? connection.getInputStream() : connection.getErrorStream();
            String response = in == null ? null : read(in);
            if (statusCode != HttpURLConnection.HTTP_OK) {
                setError(new ApiError("Http error status[" + statusCode + "]"));
            }
            return response;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int length;
            while ((length = stream.read(chunk)) != -1) {
                buffer.write(chunk, 0, length);
            }
            return buffer.toString("UTF-8");
        }
    }
}
