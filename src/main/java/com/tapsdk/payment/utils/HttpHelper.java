package com.tapsdk.payment.utils;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * JSON requests to the payment server, made off the main thread and answered on it.
 */
public class HttpHelper {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public interface Callback {
        /**
         * One of the two is null. The error is an IOException when the server can't be reached, a
         * ServerException when it refuses, and a JSONException when its answer can't be read.
         */
        void onResult(JSONObject result, Exception error);
    }

    /** The message is the server's error text. */
    public static class ServerException extends Exception {
        ServerException(String message) {
            super(message);
        }
    }

    /** A GET when body is null, else a POST of body. */
    public static void request(final String url, final JSONObject body, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result = null;
                Exception error = null;
                try {
                    result = requestNow(url, body);
                } catch (Exception e) {
                    error = e;
                }
                final JSONObject finalResult = result;
                final Exception finalError = error;
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(finalResult, finalError);
                    }
                });
            }
        }).start();
    }

    private static JSONObject requestNow(String url, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            JSONObject answer = new JSONObject(bytes.toString("UTF-8"));
            if (code >= 400) {
                throw new ServerException(answer.optString("error"));
            }
            return answer;
        } finally {
            connection.disconnect();
        }
    }
}
