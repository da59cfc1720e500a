// Stand-in for PictureSelector 2.2 (com.luck.picture.lib), not served by any registry: only the members this app calls.
package com.luck.picture.lib.entity;

/** One picked file: where its compressed copy is and its media type (see PictureMimeType). */
public class LocalMedia {

    private String path;
    private String compressPath;
    private String pictureType;

    public LocalMedia() {
    }

    /** The picked file's path (or a url for previews). */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getPictureType() {
        return pictureType;
    }

    public void setPictureType(String pictureType) {
        this.pictureType = pictureType;
    }
}
