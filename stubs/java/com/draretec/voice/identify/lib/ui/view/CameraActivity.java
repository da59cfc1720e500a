// Stand-in for the Baidu OCR UI's camera screen (ocr_ui CameraActivity, a camera device), which is not in the tree: only what SyIDScanActivity uses.
package com.draretec.voice.identify.lib.ui.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The ID card camera screen. There is no camera here: the card photo is picked through the system
 * image chooser and written to the extra "outputFilePath"; the screen answers RESULT_OK with the
 * "contentType" it was given (e.g. "IDCardFront"). Cancelling, or a photo that can't be read,
 * returns RESULT_CANCELED. The extras "nativeToken" and "nativeEnable" (local quality checks) are
 * not used.
 */
public class CameraActivity extends Activity {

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
        String output = getIntent().getStringExtra("outputFilePath");
        if (resultCode == RESULT_OK && data != null && data.getData() != null && output != null) {
            File file = new File(output);
            file.getParentFile().mkdirs();
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                setResult(RESULT_OK, new Intent().putExtra("contentType", getIntent().getStringExtra("contentType")));
                finish();
                return;
            } catch (Exception e) {
                file.delete();
            }
        }
        setResult(RESULT_CANCELED);
        finish();
    }
}
