// Stand-in for the Baidu face-online module (com.draretec.voice.face.lib: live face capture, a camera device, and the face-match server), which is not in the tree: only the members this app calls.
package com.draretec.voice.face.lib.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.draretec.voice.face.lib.util.ImageSaveUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The live face capture. There is no face camera here: the face photo is picked through the system
 * image chooser and kept as the capture "best_head.jpg" (ImageSaveUtil.loadCameraTempPath); then
 * RESULT_OK. Cancelling, or a photo that can't be read, returns RESULT_CANCELED.
 */
public class FaceDetectExpActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(pick, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) return;
        File head = new File(ImageSaveUtil.loadCameraTempPath(this, "best_head.jpg"));
        int result = RESULT_CANCELED;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            head.getParentFile().mkdirs();
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(head)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                result = RESULT_OK;
            } catch (Exception e) {
                head.delete();
            }
        }
        setResult(result);
        finish();
    }
}
