// Stand-in for the sardine-android library's (com.thegrizzlylabs.sardineandroid) OkHttpSardine, as
// this app calls it; written from the app's callers (service/SimpleSyncService.java). It speaks
// WebDAV's plain HTTP methods through OkHttp.
package com.thegrizzlylabs.sardineandroid.impl;

import com.thegrizzlylabs.sardineandroid.Sardine;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sardine over an OkHttpClient with OkHttp's defaults (the platform's trusted certificates).
 */
public class OkHttpSardine implements Sardine {

    private final OkHttpClient client;
    /**
     * The Authorization header value, or null before setCredentials.
     */
    private String authorization;

    public OkHttpSardine() {
        client = new OkHttpClient();
    }

    @Override
    public void setCredentials(String username, String password) {
        authorization = Credentials.basic(username, password);
    }

    /**
     * HEAD on the resource: true on a 2xx answer, false on 404, an IOException on any other.
     */
    @Override
    public boolean exists(String url) throws IOException {
        Response response = execute(newRequest(url).head().build());
        try {
            if (response.isSuccessful()) {
                return true;
            }
            if (response.code() == 404) {
                return false;
            }
            throw failure("HEAD", url, response);
        } finally {
            response.close();
        }
    }

    /**
     * GET on the resource. The whole body is read, so the connection is free when this returns.
     */
    @Override
    public InputStream get(String url) throws IOException {
        Response response = execute(newRequest(url).get().build());
        try {
            if (!response.isSuccessful()) {
                throw failure("GET", url, response);
            }
            return new ByteArrayInputStream(response.body().bytes());
        } finally {
            response.close();
        }
    }

    /**
     * PUT of the data as the resource.
     */
    @Override
    public void put(String url, byte[] data) throws IOException {
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), data);
        Response response = execute(newRequest(url).put(body).build());
        try {
            if (!response.isSuccessful()) {
                throw failure("PUT", url, response);
            }
        } finally {
            response.close();
        }
    }

    private Request.Builder newRequest(String url) {
        Request.Builder builder = new Request.Builder().url(url);
        if (authorization != null) {
            builder.header("Authorization", authorization);
        }
        return builder;
    }

    private Response execute(Request request) throws IOException {
        return client.newCall(request).execute();
    }

    private static IOException failure(String method, String url, Response response) {
        return new IOException(method + " " + url + " failed: " + response.code() + " " + response.message());
    }
}
