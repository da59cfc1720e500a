/*
 * Mutable description of the operating system: baseband, kernel and UI versions, release branch,
 * type and root state. The main Version object is created with the OS and has no setter, so
 * callers fill it in place through getVersion. Only baseBandVersion is volatile.
 */
package com.letv.tracker.env;

import com.letv.tracker2.msg.bean.Version;

public class OS {

    private volatile String baseBandVersion;
    private Version kernelVersion;
    private Version UIVersion;

    private String releaseBranch;
    private Type type;
    /**
     * Tri-state flag: -1 means unset, 1 means rooted and 0 means not rooted. getIsRoot reports
     * unset as false.
     */
    private int isRoot = -1;

    private Version version = new Version();

    public enum Type {
        Android
    }

    ;

    public OS() {
    }

    public String getBaseBandVersion() {
        return baseBandVersion;
    }

    public void setBaseBandVersion(final String baseBandVersion) {
        this.baseBandVersion = baseBandVersion;
    }

    public Version getKernelVersion() {
        return kernelVersion;
    }

    public void setKernelVersion(final Version kernelVersion) {
        this.kernelVersion = kernelVersion;
    }

    public Version getUIVersion() {
        return UIVersion;
    }

    public void setUIVersion(final Version UIVersion) {
        this.UIVersion = UIVersion;
    }

    public String getReleaseBranch() {
        return releaseBranch;
    }

    public void setReleaseBranch(final String releaseBranch) {
        this.releaseBranch = releaseBranch;
    }

    public void setType(final Type type) {
        this.type = type;
    }

    /**
     * Returns the enum constant's name, e.g. "Android", or null when no type has been set.
     */
    public String getType() {
        return type != null ? type.toString() : null;
    }

    public void setIsRoot(final boolean isRoot) {
        if (isRoot)
            this.isRoot = 1;
        else
            this.isRoot = 0;
    }

    public boolean getIsRoot() {
        return isRoot == 1;
    }

    public Version getVersion() {
        return version;
    }
}
