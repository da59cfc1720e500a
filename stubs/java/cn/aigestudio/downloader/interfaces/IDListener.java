// Stand-in for the aigestudio Downloader (cn.aigestudio.downloader), a download library no registry serves: only the members this app calls.
package cn.aigestudio.downloader.interfaces;

import java.io.File;

/** What DLManager reports about one download, on its worker thread. */
public interface IDListener {
    void onPrepare();

    void onStart(String fileName, String realUrl, int fileLength);

    void onProgress(int progress);

    void onStop(int progress);

    void onFinish(File file);

    void onError(int status, String error);
}
