/*
 * Mutable holder for one version string.
 */
package com.letv.tracker2.msg.bean;

/** A version string reported with the app, the OS or the vendor's hardware. */
public class Version {
    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /** A report's version is complete once its string is set. */
    public boolean hasRequiredFields() {
        // RptMsg.toVersion copies the string only when this is true; otherwise it sends an empty
        // Version.
        return version != null;
    }

    @Override
    public String toString() {
        // Returns null when no version has been set.
        return version;
    }
}
