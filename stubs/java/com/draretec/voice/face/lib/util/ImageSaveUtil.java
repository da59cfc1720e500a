// Stand-in for the Baidu face-online module (com.draretec.voice.face.lib: live face capture, a camera device, and the face-match server), which is not in the tree: only the members this app calls.
package com.draretec.voice.face.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Where the face check keeps its photos: saved images under files/face, camera captures under cache/face_camera. */
public class ImageSaveUtil {

    public static Bitmap loadBitmapFromPath(Context context, String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Saves the bitmap as a JPEG named name (see getBitmapPathFromSDCard). */
    public static void saveBitmapToSDCard(Context context, Bitmap bitmap, String name) {
        File file = new File(getBitmapPathFromSDCard(context, name));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            file.delete();
        }
    }

    public static String getBitmapPathFromSDCard(Context context, String name) {
        return new File(new File(context.getFilesDir(), "face"), name).getAbsolutePath();
    }

    /** The path of a photo the face camera (FaceDetectExpActivity) took. */
    public static String loadCameraTempPath(Context context, String name) {
        return new File(new File(context.getCacheDir(), "face_camera"), name).getAbsolutePath();
    }
}
