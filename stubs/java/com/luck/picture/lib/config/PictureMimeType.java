// Stand-in for PictureSelector 2.2 (com.luck.picture.lib), not served by any registry: only the members this app calls.
package com.luck.picture.lib.config;

import java.io.File;
import java.util.Locale;

/** Media types as PictureSelector reports them in LocalMedia.pictureType ("image/jpeg", "video/mp4", ...). */
public final class PictureMimeType {

    private PictureMimeType() {
    }

    public static boolean isVideo(String pictureType) {
        return pictureType != null && pictureType.startsWith("video");
    }

    /** A file's media type from its extension: video, audio, or image (also the fallback). */
    public static String fileToType(File file) {
        String name = file == null ? "" : file.getName().toLowerCase(Locale.ROOT);
        if (name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".3gpp") || name.endsWith(".avi") || name.endsWith(".mov")) {
            return "video/mp4";
        }
        if (name.endsWith(".mp3") || name.endsWith(".amr") || name.endsWith(".aac") || name.endsWith(".flac") || name.endsWith(".wav")) {
            return "audio/mpeg";
        }
        return "image/jpeg";
    }

    /** The media type of a path or url, from its extension. */
    public static String fileToType(String path) {
        return fileToType(path == null ? null : new File(path.split("\\?")[0]));
    }

    public static boolean isPictureType(String pictureType) {
        return pictureType == null || pictureType.startsWith("image");
    }

    /** 1 picture, 2 video, 3 audio. */
    public static int pictureToVideo(String pictureType) {
        if (pictureType != null && pictureType.startsWith("video")) return 2;
        if (pictureType != null && pictureType.startsWith("audio")) return 3;
        return 1;
    }

    /** The gallery's filter: pictures and videos. */
    public static int ofAll() {
        return 0;
    }
}
