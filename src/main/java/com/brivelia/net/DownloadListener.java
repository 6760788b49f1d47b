package com.brivelia.net;

public interface DownloadListener {

    void onStart();

    /** @param progress percent, 0..100 */
    void onProgress(int progress);

    /** @param path the downloaded file */
    void onComplete(String path);

    void onFailure();
}
