/*
 * Downloads a URL to a local file over OkHttp and reports progress, success or failure through the
 * nested Callback. download builds the request from the HttpClient's headers and enqueues it.
 * OkHttp then calls back on its own dispatcher thread, where readResponse streams the body to
 * disk, so every Callback method runs off the caller's thread.
 */
package com.le.lebz.servers.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownload {
    /**
     * 异步下载文件
     *
     * @param client   The http client.
     * @param url      The file url.
     * @param dest     The path to download file.
     * @param callback Callback function.
     */
    public void download(final HttpClient client, final String url, final String dest, final Callback callback) {
        // Fails at once through the callback, with no network call, when there is no client or no
        // underlying OkHttp client; callback itself must not be null.
        if (client == null || client.getOkHttpClient() == null) {
            callback.onFailure(new Exception("Client is null. Maybe has occur error."));
            return;
        }
        Request.Builder builder = new Request.Builder();
        HttpHeaders headers = client.getHeaders();
        if (headers != null && headers.getOkHeaders() != null)
            builder.headers(headers.getOkHeaders());
        Request request = builder.url(url).build();
        client.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                readResponse(response, dest, callback);
            }
        });
    }

    private void readResponse(Response response, String filePath, Callback callback) {
        InputStream is = response.body().byteStream();
        int len;
        int progress = 0;
        byte[] buf = new byte[2048];
        FileOutputStream fos = null;
        try {
            File file = new File(filePath);
            // Any existing file at the path is removed first, so the download replaces it.
            if (file.exists())
                file.delete();
            fos = new FileOutputStream(filePath);
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                // OkHttp reports -1 when the server sends no length, so total can be -1 while
                // progress keeps growing.
                long total = response.body().contentLength();
                // Progress is a running total: for a 5000-byte body read in full 2048-byte chunks
                // it goes 2048, 4096, then 5000.
                progress += len;
                callback.onProgressUpdate(total, progress);
            }
            fos.flush();
            // Reached only after the whole stream is read and flushed; an IOException from
            // opening, reading or writing goes to onFailure instead of onSuccess.
            callback.onSuccess();
        } catch (IOException e) {
            callback.onFailure(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Closing the body releases the connection; it sits in finally so it runs on success
            // and failure alike.
            response.body().close();
        }
    }

    /**
     * 下载回调接口
     */
    public interface Callback {
        void onProgressUpdate(long total, long progress);

        void onSuccess();

        void onFailure(Exception e);
    }
}
