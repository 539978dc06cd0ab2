// Stand-in for xUtils 2's HttpUtils (not served by any registry): sends the request with HttpURLConnection on a worker thread and calls back on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.ServerUrl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HttpUtils");
        t.setDaemon(true);
        return t;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpUtils() {
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    /**
     * This stub returns nothing, whereas xUtils returns an HttpHandler that can cancel the
     * request, so onCancelled is never called here.
     */
    @SuppressWarnings("unchecked")
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params,
                         RequestCallBack<T> callBack) {
        RequestParams p = params == null ? new RequestParams() : params;
        WORKERS.execute(() -> {
            try {
                // This stub makes a single attempt per call, whereas xUtils retries failed
                // requests.
                HttpURLConnection conn = open(method, url, p);
                int code = conn.getResponseCode();
                InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                String body = in == null ? "" : readUtf8(in);
                String reason = conn.getResponseMessage();
                conn.disconnect();
                if (code >= 200 && code < 300) {
                    ResponseInfo<T> info = new ResponseInfo<>((T) body);
                    mainHandler.post(() -> callBack.onSuccess(info));
                } else {
                    String msg = reason == null ? ("HTTP " + code) : reason;
                    // Unlike xUtils, whose HttpException also carries the status code, this
                    // exception holds only the reason text.
                    HttpException ex = new HttpException(msg);
                    mainHandler.post(() -> callBack.onFailure(ex, msg));
                }
            } catch (IOException | RuntimeException e) {
                String msg = String.valueOf(e.getMessage());
                HttpException ex = new HttpException(msg);
                ex.initCause(e);
                mainHandler.post(() -> callBack.onFailure(ex, msg));
            }
        });
    }

    private static HttpURLConnection open(HttpRequest.HttpMethod method, String url, RequestParams p)
            throws IOException {
        StringBuilder target = new StringBuilder(ServerUrl.rewrite(url));
        String query = method == HttpRequest.HttpMethod.GET ? encode(p.getBodyParams()) : "";
        if (!query.isEmpty()) {
            target.append(target.indexOf("?") >= 0 ? "&" : "?").append(query);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(target.toString()).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setRequestMethod(method.name());
        if (method == HttpRequest.HttpMethod.POST) {
            conn.setDoOutput(true);
            if (p.hasFiles()) {
                writeMultipart(conn, p.getBodyParams());
            } else {
                byte[] body = encode(p.getBodyParams()).getBytes(StandardCharsets.UTF_8);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
        }
        return conn;
    }

    /** name=value pairs, UTF-8 url-encoded; file parts are left out. */
    private static String encode(List<RequestParams.Part> parts) {
        StringBuilder sb = new StringBuilder();
        for (RequestParams.Part part : parts) {
            if (part.value instanceof File) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(part.name, StandardCharsets.UTF_8))
                    .append('=')
                    .append(URLEncoder.encode((String) part.value, StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    private static void writeMultipart(HttpURLConnection conn, List<RequestParams.Part> parts) throws IOException {
        String boundary = "----xutils" + System.nanoTime();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setChunkedStreamingMode(0);
        try (OutputStream out = conn.getOutputStream()) {
            for (RequestParams.Part part : parts) {
                StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(part.name).append('"');
                if (part.value instanceof File) {
                    File file = (File) part.value;
                    head.append("; filename=\"").append(file.getName()).append("\"\r\n")
                            .append("Content-Type: application/octet-stream\r\n\r\n");
                    out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                    out.write(Files.readAllBytes(file.toPath()));
                } else {
                    head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").append((String) part.value);
                    out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String readUtf8(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = is.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            return buf.toString(StandardCharsets.UTF_8);
        }
    }
}
