// Stand-in for the coolerfall download library (com.coolerfall.download): downloads through OkHttp.
package com.coolerfall.download;

import okhttp3.OkHttpClient;

/**
 * This stub only holds the client, while the library's class makes the HTTP requests.
 */
public final class OkHttpDownloader {
    final OkHttpClient client;

    private OkHttpDownloader(OkHttpClient client) {
        this.client = client;
    }

    public static OkHttpDownloader create(OkHttpClient client) {
        return new OkHttpDownloader(client);
    }
}
