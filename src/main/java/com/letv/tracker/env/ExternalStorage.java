/*
 * A plain holder whose fields are filled by setters. Every value is text, and each getter returns
 * null until its setter has been called.
 */
package com.letv.tracker.env;

/** One storage volume: its path, capacity and used bytes, as text. */
public class ExternalStorage {
    private String path;
    private String capacity;
    private String totalUsed;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public String getTotalUsed() {
        return totalUsed;
    }

    public void setTotalUsed(String totalUsed) {
        this.totalUsed = totalUsed;
    }
}
