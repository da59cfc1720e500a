// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk), a recognition server that can't be had here: only the members this app calls.
package com.baidu.ocr.sdk.model;

import java.io.File;

/** What to recognise: the photo of an ID card and its side ("front" or "back"). */
public class IDCardParams {
    private File imageFile;
    private String idCardSide;
    private boolean detectDirection;

    public File getImageFile() { return imageFile; }

    public void setImageFile(File imageFile) { this.imageFile = imageFile; }

    public String getIdCardSide() { return idCardSide; }

    public void setIdCardSide(String idCardSide) { this.idCardSide = idCardSide; }

    public boolean isDetectDirection() { return detectDirection; }

    /**
     * OCR never reads it here, unlike the Baidu SDK, which sends it.
     */
    public void setDetectDirection(boolean detectDirection) { this.detectDirection = detectDirection; }
}
