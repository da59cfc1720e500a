// Stand-in for RxPermissions 0.10 (com.tbruyelle.rxpermissions2.Permission), not served by any registry: only the members this app calls.
package com.tbruyelle.rxpermissions2;

/**
 * The answer for one permission name: granted, or denied with whether the system would still show
 * a rationale (false after "don't ask again", i.e. a permanent denial).
 */
public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    /**
     * Unlike the library's Permission, this class has no equals or hashCode, so two answers
     * compare only by identity.
     */
    @Override
    public String toString() {
        return "Permission{name='" + name + "', granted=" + granted
                + ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale + '}';
    }
}
