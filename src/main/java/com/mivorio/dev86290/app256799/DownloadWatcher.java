/*
 * Progress listener for one download of url: addBytes keeps a running byte total, and each
 * checkDone call made before done is set forwards that total and the given length to the
 * downloader's broadcastProgress, then returns done.
 */
package com.mivorio.dev86290.app256799;

final class DownloadWatcher implements DownloadProgressListener {
    private String url;
    private long bytesRead;
    boolean done;
    final FileDownloader downloader;

    DownloadWatcher(FileDownloader downloader, String url) {
        this.downloader = downloader;
        this.url = url;
    }

    @Override
    public final boolean checkDone(long length) {
        if (!done) {
            downloader.broadcastProgress(url, bytesRead, length);
        }
        return done;
    }

    @Override
    public final void addBytes(long count) {
        bytesRead += count;
    }
}
