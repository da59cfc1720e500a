// Stand-in for SiliCompressor 2.x (com.iceteck.silicompressorr.videocompression.VideoController), a video
// transcoding engine not served by any registry: only the members this app calls.
package com.iceteck.silicompressorr.videocompression;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * "Compresses" a video by copying it unchanged (no transcoder here), reporting progress as it copies;
 * a cancel stops the copy and the conversion reports failure.
 */
public class VideoController {

    public static final int COMPRESS_QUALITY_HIGH = 1;
    public static final int COMPRESS_QUALITY_MEDIUM = 2;
    public static final int COMPRESS_QUALITY_LOW = 3;

    public interface CompressProgressListener {
        void onProgress(float percent);
    }

    private static final VideoController INSTANCE = new VideoController();
    private volatile boolean cancelled;

    public static VideoController getInstance() {
        return INSTANCE;
    }

    public void cancel() {
        cancelled = true;
    }

    /** Copies sourcePath to destinationPath; false when cancelled or unreadable. */
    public boolean convertVideo(String sourcePath, String destinationPath, int quality, CompressProgressListener listener) {
        // The quality argument is never read and the file is copied as it is, so the output is no
        // smaller; SiliCompressor re-encodes the video at a size and bitrate set by quality.
        cancelled = false;
        File source = new File(sourcePath);
        long total = Math.max(1, source.length());
        long done = 0;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destinationPath)) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                if (cancelled) return false;
                out.write(buffer, 0, n);
                done += n;
                if (listener != null) listener.onProgress(100f * done / total);
            }
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
