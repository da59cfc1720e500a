// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk), a recognition server that can't be had here: only the members this app calls.
package com.baidu.ocr.sdk.model;

/** One recognised field's text. */
public class Word {
    private final String words;

    public Word(String words) {
        this.words = words;
    }

    public String getWords() {
        return words;
    }
}
