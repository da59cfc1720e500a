// Stand-in for ImagePicker (com.lzy.imagepicker), not served by any registry: only the members this app calls.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks images for the caller: with the boolean extra "TAKE" it opens the camera, otherwise the
 * system image chooser (several images in multi mode). The images are copied to files of this
 * app, centre-cropped to the output size when cropping is on in single mode, and returned with
 * {@link ImagePicker#RESULT_CODE_ITEMS} as an ArrayList of ImageItem under
 * {@link ImagePicker#EXTRA_RESULT_ITEMS}. Cancelling returns RESULT_CANCELED.
 */
public class ImageGridActivity extends Activity {

    public static final String EXTRAS_TAKE_PICKERS = "TAKE";

    private static final int REQUEST_PICK = 1000;
    private static final int REQUEST_TAKE = 1001;
    private static final String STATE_TAKE_FILE = "take_file";

    /** Where the camera writes, or null when it only returns a thumbnail. */
    private File mTakeFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The chooser or camera is already open; its result comes to onActivityResult.
            String path = savedInstanceState.getString(STATE_TAKE_FILE);
            mTakeFile = path == null ? null : new File(path);
            return;
        }
        if (getIntent().getBooleanExtra(EXTRAS_TAKE_PICKERS, false)) {
            takePicture();
        } else {
            pickImages();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mTakeFile != null) {
            outState.putString(STATE_TAKE_FILE, mTakeFile.getPath());
        }
    }

    private void pickImages() {
        ImagePicker picker = ImagePicker.getInstance();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (picker.isMultiMode() && picker.getSelectLimit() > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        launch(intent, REQUEST_PICK);
    }

    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mTakeFile = newImageFile("jpg");
        Uri uri = shareableUri(mTakeFile);
        if (uri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            mTakeFile = null;
        }
        launch(intent, REQUEST_TAKE);
    }

    private void launch(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK && requestCode != REQUEST_TAKE) {
            return;
        }
        List<File> files = new ArrayList<>();
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == REQUEST_TAKE) {
                    collectPhoto(data, files);
                } else {
                    collectPicked(data, files);
                }
            } catch (IOException e) {
                files.clear();
            }
        }
        if (files.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        ImagePicker picker = ImagePicker.getInstance();
        if (picker.isCrop() && !picker.isMultiMode()) {
            files.set(0, crop(files.get(0), picker.getOutPutX(), picker.getOutPutY()));
        }
        ArrayList<ImageItem> items = new ArrayList<>();
        for (File file : files) {
            ImageItem item = new ImageItem();
            item.path = file.getAbsolutePath();
            items.add(item);
        }
        Intent result = new Intent();
        result.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items);
        setResult(ImagePicker.RESULT_CODE_ITEMS, result);
        finish();
    }

    private void collectPhoto(Intent data, List<File> files) throws IOException {
        if (mTakeFile != null && mTakeFile.length() > 0) {
            files.add(mTakeFile);
            return;
        }
        // Without an output file the camera returns a thumbnail in the "data" extra.
        Object thumb = data == null || data.getExtras() == null ? null : data.getExtras().get("data");
        if (thumb instanceof Bitmap) {
            File file = newImageFile("jpg");
            writeJpeg((Bitmap) thumb, file);
            files.add(file);
        }
    }

    private void collectPicked(Intent data, List<File> files) throws IOException {
        if (data == null) {
            return;
        }
        int limit = ImagePicker.getInstance().isMultiMode()
                ? Math.max(1, ImagePicker.getInstance().getSelectLimit()) : 1;
        ClipData clip = data.getClipData();
        if (clip != null) {
            // The system chooser is never told the limit, so images past it are dropped here
            // without notice; ImagePicker's own grid refuses the extra selection while the user is
            // still picking.
            for (int i = 0; i < clip.getItemCount() && files.size() < limit; i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) {
                    files.add(toFile(uri));
                }
            }
        } else if (data.getData() != null) {
            files.add(toFile(data.getData()));
        }
    }

    /** A file uri is used as it is; any other uri is copied into a file of this app. */
    private File toFile(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            return new File(uri.getPath());
        }
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        File file = newImageFile(ext == null ? "jpg" : ext);
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    /**
     * Turns the image upright (by its EXIF orientation), cuts the centre to the outX:outY ratio
     * and scales it to outX by outY. Returns the source itself when it cannot be decoded.
     */
    private File crop(File source, int outX, int outY) {
        if (outX <= 0 || outY <= 0) {
            return source;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), bounds);
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= outX && bounds.outHeight / (sample * 2) >= outY) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        if (bitmap == null) {
            return source;
        }
        int degree = exifDegree(source);
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float ratio = outX / (float) outY;
        int cw = w;
        int ch = h;
        if (w / (float) h > ratio) {
            cw = Math.max(1, Math.round(h * ratio));
        } else {
            ch = Math.max(1, Math.round(w / ratio));
        }
        Bitmap cut = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
        Bitmap scaled = Bitmap.createScaledBitmap(cut, outX, outY, true);
        File file = newImageFile("jpg");
        try {
            writeJpeg(scaled, file);
            return file;
        } catch (IOException e) {
            return source;
        }
    }

    private static int exifDegree(File file) {
        try {
            int orientation = new ExifInterface(file.getPath()).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private static void writeJpeg(Bitmap bitmap, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private File newImageFile(String ext) {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(getCacheDir(), "imagepicker");
        }
        dir.mkdirs();
        return new File(dir, "IMG_" + System.nanoTime() + "." + ext);
    }

    /**
     * A content uri the camera may write to, through a FileProvider under the library's usual
     * authority (package + ".provider") or the package name itself; null when neither serves it.
     */
    private Uri shareableUri(File file) {
        String[] authorities = {getPackageName() + ".provider", getPackageName()};
        for (String authority : authorities) {
            try {
                return FileProvider.getUriForFile(this, authority, file);
            } catch (RuntimeException e) {
                // Not declared, or the file is outside its paths: try the next one.
            }
        }
        return null;
    }
}
