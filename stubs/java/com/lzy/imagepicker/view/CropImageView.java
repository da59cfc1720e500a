// Stand-in for ImagePicker (com.lzy.imagepicker), not served by any registry: only the members this app calls.
package com.lzy.imagepicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The crop view itself is not stood in for; only the shape of its focus box is. */
public class CropImageView extends ImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }

    /**
     * A plain ImageView in this stub; the library's CropImageView also zooms, drags and crops the
     * image.
     */
    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
