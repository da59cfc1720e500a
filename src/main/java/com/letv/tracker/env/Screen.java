/*
 * Holds a display's width and height as strings exactly as given, with no parsing or range checks;
 * each stays null until its setter is called.
 */
package com.letv.tracker.env;

/** A display's size in pixels. */
public class Screen {
    private String widthPixel;
    private String heightPixel;

    public String getWidthPixel() {
        return widthPixel;
    }

    public void setWidthPixel(String widthPixel) {
        this.widthPixel = widthPixel;
    }

    public String getHeightPixel() {
        return heightPixel;
    }

    public void setHeightPixel(String heightPixel) {
        this.heightPixel = heightPixel;
    }
}
