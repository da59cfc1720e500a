// Stand-in for PictureSelector 2.2 (com.luck.picture.lib), not served by any registry: only the members this app calls.
package com.luck.picture.lib.config;

public final class PictureConfig {
    /** The request code of PictureSelector's gallery. */
    public static final int CHOOSE_REQUEST = 188;

    private PictureConfig() {
    }
}
