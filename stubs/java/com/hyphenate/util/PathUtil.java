// Stand-in for Hyphenate IM 3.x (com.hyphenate.util): the folders the IM keeps images and voice clips in.
package com.hyphenate.util;

import android.content.Context;

import java.io.File;

public class PathUtil {
    private static final PathUtil INSTANCE = new PathUtil();
    private File root;

    public static PathUtil getInstance() {
        return INSTANCE;
    }

    /** Called by EMClient.init: the folders live under the app's files. */
    public void initDirs(Context context) {
        root = new File(context.getFilesDir(), "hyphenate");
    }

    private File dir(String name) {
        File d = new File(root == null ? new File(System.getProperty("java.io.tmpdir"), "hyphenate") : root, name);
        d.mkdirs();
        return d;
    }

    public File getImagePath() {
        return dir("image");
    }

    public File getVoicePath() {
        return dir("voice");
    }
}
