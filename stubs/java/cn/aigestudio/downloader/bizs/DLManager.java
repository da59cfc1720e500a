// Stand-in for the aigestudio Downloader (cn.aigestudio.downloader), a download library no registry serves: only the members this app calls.
package cn.aigestudio.downloader.bizs;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import cn.aigestudio.downloader.interfaces.IDListener;

/**
 * Downloads files over HTTP into a directory, at most maxTask at once, each on a worker thread:
 * onPrepare, onStart (name, final URL, length), onProgress (bytes so far), then onFinish with the saved file
 * or onError (the HTTP status, or -1 when the transfer failed).
 */
public final class DLManager {

    private static DLManager sInstance;
    private ThreadPoolExecutor mPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(3);

    private DLManager() {
    }

    public static synchronized DLManager getInstance(Context context) {
        if (sInstance == null) sInstance = new DLManager();
        return sInstance;
    }

    public DLManager setMaxTask(int maxTask) {
        if (maxTask > 0 && maxTask != mPool.getMaximumPoolSize()) {
            if (maxTask > mPool.getMaximumPoolSize()) {
                mPool.setMaximumPoolSize(maxTask);
                mPool.setCorePoolSize(maxTask);
            } else {
                mPool.setCorePoolSize(maxTask);
                mPool.setMaximumPoolSize(maxTask);
            }
        }
        return this;
    }

    public void dlStart(String url, String dirPath, String fileName, IDListener listener) {
        mPool.execute(() -> download(url, dirPath, fileName, listener));
    }

    private static void download(String url, String dirPath, String fileName, IDListener listener) {
        listener.onPrepare();
        HttpURLConnection conn = null;
        File file = new File(dirPath, fileName);
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10_000);
            conn.setReadTimeout(20_000);
            int status = conn.getResponseCode();
            if (status / 100 != 2) {
                listener.onError(status, "HTTP " + status);
                return;
            }
            listener.onStart(fileName, conn.getURL().toString(), conn.getContentLength());
            File dir = new File(dirPath);
            if (!dir.exists()) dir.mkdirs();
            int total = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    total += n;
                    listener.onProgress(total);
                }
            }
            listener.onFinish(file);
        } catch (Exception e) {
            file.delete();
            listener.onError(-1, String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
