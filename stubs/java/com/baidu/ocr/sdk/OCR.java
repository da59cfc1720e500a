// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk), a recognition server that can't be had here: only the members this app calls.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.Word;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The OCR client. The recognition server is a data file on this machine: {@code idcards.json} in the
 * directory of the system property {@code ocr.data.dir} (default {@code stubs/ocr}), whose "cards" list
 * the photo files it knows ("image") with the name and ID number they show. A photo is recognised when
 * its bytes equal a listed image; any other photo, or the back side, answers an OCRError. Calls answer
 * on the main thread; recognition needs the access token first.
 */
public class OCR {

    private static final OCR INSTANCE = new OCR();

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile AccessToken token;
    private volatile String license;

    public static OCR getInstance() {
        return INSTANCE;
    }

    /** Gets the access token (the app's licence is its package name here). */
    public void initAccessToken(final OnResultListener<AccessToken> listener, Context context) {
        final String packageName = context.getPackageName();
        // Nothing is fetched here. The licence and token are built from the package name, and the
        // listener always gets onResult, unlike the Baidu SDK, which asks its server for the token
        // and can answer onError.
        new Thread(() -> {
            license = "license:" + packageName;
            token = new AccessToken("ocr-token:" + packageName);
            main.post(() -> listener.onResult(token));
        }, "ocr-token").start();
    }

    /** The licence the camera screen gets; null before initAccessToken. */
    public String getLicense() {
        return license;
    }

    public void recognizeIDCard(final IDCardParams params, final OnResultListener<IDCardResult> listener) {
        new Thread(() -> {
            IDCardResult result = null;
            OCRError error = null;
            try {
                result = recognise(params);
            } catch (OCRError e) {
                error = e;
            }
            final IDCardResult r = result;
            final OCRError e = error;
            main.post(() -> {
                if (e != null) listener.onError(e); else listener.onResult(r);
            });
        }, "ocr-idcard").start();
    }

    private IDCardResult recognise(IDCardParams params) throws OCRError {
        if (token == null) {
            throw new OCRError(OCRError.ACCESS_TOKEN_NOT_INIT, "access token not initialised");
        }
        File dir = new File(System.getProperty("ocr.data.dir", "stubs/ocr"));
        byte[] photo;
        JSONArray cards;
        try {
            // isDetectDirection is never read here, so a turned photo gets none of the orientation
            // handling the Baidu service gives it.
            photo = Files.readAllBytes(params.getImageFile().toPath());
            cards = new JSONObject(new String(Files.readAllBytes(new File(dir, "idcards.json").toPath()),
                    StandardCharsets.UTF_8)).getJSONArray("cards");
        } catch (Exception e) {
            throw new OCRError(OCRError.IMAGE_UNREADABLE, "image unreadable: " + e.getMessage());
        }
        if ("front".equals(params.getIdCardSide())) {
            for (int i = 0; i < cards.length(); i++) {
                JSONObject card = cards.optJSONObject(i);
                File image = new File(dir, card.optString("image"));
                try {
                    if (image.isFile() && Arrays.equals(photo, Files.readAllBytes(image.toPath()))) {
                        return new IDCardResult(new Word(card.optString("name")), new Word(card.optString("id_number")));
                    }
                } catch (Exception ignored) {
                    // an unreadable listed image matches nothing
                }
            }
        }
        throw new OCRError(OCRError.IMAGE_NOT_RECOGNISED, "recognize id card error");
    }
}
