// Stand-in for PictureSelector 2.2 (com.luck.picture.lib), not served by any registry: only the members this app calls.
package com.luck.picture.lib;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks media through the system's chooser (ACTION_GET_CONTENT, several at once) and shows
 * pictures, videos and audio in the system's viewer (ACTION_VIEW).
 */
public final class PictureSelector {

    private final Fragment fragment;
    private int maxSelectNum = 9;

    private PictureSelector(Fragment fragment) {
        this.fragment = fragment;
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(fragment);
    }

    /** The preview's style resource; the system viewer has its own. */
    public PictureSelector themeStyle(int styleId) {
        return this;
    }

    /** Shows medias[position] in the system viewer. */
    public void openExternalPreview(int position, List<LocalMedia> medias) {
        if (medias == null || position < 0 || position >= medias.size()) return;
        LocalMedia m = medias.get(position);
        view(m.getPath(), m.getPictureType());
    }

    public void externalPictureVideo(String path, String coverPath) {
        view(path, "video/mp4");
    }

    public void externalPictureAudio(String path) {
        view(path, "audio/mpeg");
    }

    private void view(String path, String type) {
        if (path == null || path.isEmpty() || fragment.getActivity() == null) return;
        Uri uri = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type);
        fragment.startActivity(intent);
    }

    /** The gallery (mimeType PictureMimeType.ofAll(): pictures and videos). */
    public PictureSelector openGallery(int mimeType) {
        return this;
    }

    public PictureSelector maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"})
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectNum > 1);
        fragment.startActivityForResult(intent, requestCode);
    }

    /** The picked files of a chooser result (its data or clip data), at most nine. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) return result;
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            if (result.size() >= 9) break;
            // A content uri is kept as its uri string, while PictureSelector's own gallery reports
            // a file path for each pick.
            String path = "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
            LocalMedia m = new LocalMedia();
            m.setPath(path);
            // The compress path is just the picked path, as nothing is compressed here;
            // PictureSelector sets it only to a compressed copy when compression is on.
            m.setCompressPath(path);
            m.setPictureType(PictureMimeType.fileToType(path));
            result.add(m);
        }
        return result;
    }
}
