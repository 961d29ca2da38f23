// Stand-in for the coolerfall download library (com.coolerfall.download): runs downloads on a
// thread pool through OkHttp, retrying failures, into a part file that becomes the destination file
// once whole, and reports to the request's callback on the main thread; a cancelled download
// reports nothing more and leaves no destination file.
package com.coolerfall.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Each add draws its id from a counter shared by every manager and keeps the request's OkHttp call
 * in running until the download ends or is cancelled. A pool thread executes that call, cloning it
 * for each retry, and after the last failed attempt reports the last status code and message.
 * Reports reach the callback only while the id is still in running, so cancel or release silences
 * every later one.
 */
public final class DownloadManager {
    private static final AtomicInteger nextId = new AtomicInteger(1);

    private final OkHttpDownloader downloader;
    private final ExecutorService executor;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<Integer, Call> running = new ConcurrentHashMap<>();

    private DownloadManager(Builder builder) {
        downloader = builder.downloader;
        executor = Executors.newFixedThreadPool(builder.threadPoolSize);
    }

    public int add(DownloadRequest request) {
        int id = nextId.getAndIncrement();
        running.put(id, downloader.client.newCall(new Request.Builder().url(request.url).build()));
        executor.execute(() -> download(id, request));
        return id;
    }

    public void cancel(int downloadId) {
        Call call = running.remove(downloadId);
        if (call != null) {
            call.cancel();
        }
    }

    public void release() {
        for (Integer id : running.keySet()) {
            cancel(id);
        }
        executor.shutdown();
    }

    private void download(int id, DownloadRequest request) {
        DownloadCallback callback = request.callback;
        int statusCode = 0;
        String message = "";
        for (int attempt = 0; attempt <= request.retryTime; attempt++) {
            if (attempt > 0) {
                post(id, () -> callback.onRetry(id));
                sleep(request.retryIntervalMillis);
            }
            Call call = attempt == 0 ? running.get(id) : running.computeIfPresent(id, (key, old) -> old.clone());
            if (call == null) {
                return;
            }
            try (Response response = call.execute()) {
                statusCode = response.code();
                if (!response.isSuccessful()) {
                    message = response.message();
                    continue;
                }
                long total = response.body().contentLength();
                post(id, () -> callback.onStart(id, total));
                File part = new File(request.destinationFilePath + ".part");
                try (InputStream in = response.body().byteStream();
                     OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    long written = 0;
                    long reported = System.currentTimeMillis();
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        written += read;
                        if (System.currentTimeMillis() - reported >= request.progressIntervalMillis) {
                            reported = System.currentTimeMillis();
                            long done = written;
                            post(id, () -> callback.onProgress(id, done, total));
                        }
                    }
                    long done = written;
                    post(id, () -> callback.onProgress(id, done, total));
                }
                if (running.containsKey(id) && part.renameTo(new File(request.destinationFilePath))) {
                    post(id, () -> {
                        running.remove(id);
                        callback.onSuccess(id, request.destinationFilePath);
                    });
                    return;
                }
                part.delete();
                message = "Not saved: " + request.destinationFilePath;
            } catch (IOException e) {
                message = String.valueOf(e.getMessage());
            }
        }
        int code = statusCode;
        String error = message;
        post(id, () -> {
            running.remove(id);
            callback.onFailure(id, code, error);
        });
    }

    /**
     * Runs report on the main thread unless the download was cancelled by then.
     */
    private void post(int id, Runnable report) {
        main.post(() -> {
            if (running.containsKey(id)) {
                report.run();
            }
        });
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static final class Builder {
        private OkHttpDownloader downloader;
        private int threadPoolSize = 3;

        public Builder context(Context context) {
            return this;
        }

        public Builder downloader(OkHttpDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public Builder threadPoolSize(int size) {
            threadPoolSize = size;
            return this;
        }

        public DownloadManager build() {
            return new DownloadManager(this);
        }
    }
}
