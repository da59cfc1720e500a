/*
 * Holds a vendor name, stored in upper case, and a Version created with the object and filled in
 * place through getVersion.
 */
package com.letv.tracker.env;

import com.letv.tracker2.msg.bean.Version;

public class Vendor {
    private String name;
    private Version version = new Version();

    public void setName(final String value) {
        // Uppercasing lets any casing of the name match the uppercase literal compared in
        // hasRequiredFields. A null value throws NullPointerException.
        this.name = value.toUpperCase();
    }

    public String getName() {
        return this.name;
    }

    public Version getVersion() {
        return this.version;
    }

    public boolean hasRequiredFields() {
        // A name is always required. Only when the name equals that literal must the version's own
        // hasRequiredFields also pass.
        return this.name != null && (!this.name.equals("LETV") || this.version.hasRequiredFields());
    }
}
