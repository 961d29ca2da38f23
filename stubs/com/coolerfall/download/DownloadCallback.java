// Stand-in for the coolerfall Android-HttpDownloadManager library (com.coolerfall.download), which
// no registry serves: what a download reports, on the main thread. Written in Java, as the
// library is, so that callers may take its strings as nullable or not.
package com.coolerfall.download;

public abstract class DownloadCallback {
    public void onStart(int downloadId, long totalBytes) {
    }

    public void onRetry(int downloadId) {
    }

    public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
    }

    public void onSuccess(int downloadId, String filePath) {
    }

    public void onFailure(int downloadId, int statusCode, String errMsg) {
    }
}
