package com.valdano.source;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking requests for the worker threads. Each returns the reply body's bytes, or null when the
 * request fails or the server answers with an error status. When an HTTPThread is given, the
 * Call is kept on it so ThreadMananger.cancelThreads can cancel the request.
 */
final class HTTPClient {
    private static final OkHttpClient _client = new OkHttpClient();

    // Image chunks are up to 1 MiB before Base64, so uploads get longer timeouts.
    private static final OkHttpClient _uploadClient = _client.newBuilder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .build();

    static byte[] getViaHttpConnection(String url, HTTPThread thread) {
        try {
            return execute(_client, new Request.Builder().url(url).build(), thread);
        } catch (Exception e) {
            System.out.println("Exception: " + e + " ::HTTPClient::getViaHttpConnection");
        }
        return null;
    }

    static byte[] getViaHttpPostConnection(String url, RequestBody body, HTTPThread thread) {
        try {
            return execute(_client, new Request.Builder().url(url).post(body).build(), thread);
        } catch (Exception e) {
            System.out.println("Exception: " + e + " ::HTTPClient::getViaHttpPostConnection");
        }
        return null;
    }

    static byte[] uploadImageViaHttpPostConnection(String url, RequestBody body) {
        try {
            return execute(_uploadClient, new Request.Builder().url(url).post(body).build(), null);
        } catch (Exception e) {
            System.out.println("Exception: " + e + " ::HTTPClient::uploadImageViaHttpPostConnection");
        }
        return null;
    }

    private static byte[] execute(OkHttpClient client, Request request, HTTPThread thread) throws Exception {
        Call call = client.newCall(request);
        if (thread != null) {
            thread.setHttpCallRequest(call);
        }
        Response response = call.execute();
        try {
            if (response.isSuccessful()) {
                return response.body().bytes();
            }
            return null;
        } finally {
            response.close();
        }
    }
}
