// Stand-in for the Baidu face-online module (com.draretec.voice.face.lib: live face capture, a camera device, and the face-match server), which is not in the tree: only the members this app calls.
package com.draretec.voice.face.lib.network;

import android.os.Handler;
import android.os.Looper;

import com.draretec.voice.face.lib.model.ResponseResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The face-match server. It is the data file of the OCR stand-in ({@code idcards.json} in the directory
 * of the system property {@code ocr.data.dir}, default {@code stubs/ocr}): a live photo whose bytes
 * equal an entry's "face" file scores that entry's "score"; a live photo it does not know has no face
 * (FaceException). Answers come on the main thread.
 */
public class APIService {

    private static final APIService INSTANCE = new APIService();

    private final Handler main = new Handler(Looper.getMainLooper());

    public static APIService getInstance() {
        return INSTANCE;
    }

    /** Compares the face on the ID card photo with the live face photo. */
    public void faceCompare(final OnHttpResultListener<ResponseResult> listener, final File card, final File live) {
        new Thread(() -> {
            ResponseResult result = null;
            FaceException error = null;
            try {
                result = compare(card, live);
            } catch (FaceException e) {
                error = e;
            }
            final ResponseResult r = result;
            final FaceException e = error;
            main.post(() -> {
                if (e != null) listener.onError(e); else listener.onResult(r);
            });
        }, "face-compare").start();
    }

    private ResponseResult compare(File card, File live) throws FaceException {
        File dir = new File(System.getProperty("ocr.data.dir", "stubs/ocr"));
        byte[] photo;
        JSONArray cards;
        try {
            if (!card.isFile()) throw new IllegalStateException("no card photo " + card);
            photo = Files.readAllBytes(live.toPath());
            cards = new JSONObject(new String(Files.readAllBytes(new File(dir, "idcards.json").toPath()),
                    StandardCharsets.UTF_8)).getJSONArray("cards");
        } catch (Exception e) {
            throw new FaceException(FaceException.IMAGE_UNREADABLE, "image unreadable: " + e.getMessage());
        }
        for (int i = 0; i < cards.length(); i++) {
            JSONObject entry = cards.optJSONObject(i);
            File face = new File(dir, entry.optString("face"));
            try {
                if (face.isFile() && Arrays.equals(photo, Files.readAllBytes(face.toPath()))) {
                    ResponseResult result = new ResponseResult();
                    result.setJsonRes(new JSONObject().put("error_code", 0)
                            .put("result", new JSONObject().put("score", entry.getDouble("score"))).toString());
                    return result;
                }
            } catch (Exception ignored) {
                // an unreadable listed face matches nothing
            }
        }
        throw new FaceException(FaceException.NO_FACE, "pic not has face");
    }
}
