/*
 * A plain string map; get returns null for any name that was never put.
 */
package com.letv.lepaysdk.utils;

import java.util.HashMap;

/** The cashier's skin: colour (#RRGGBB) and image-url values by name (paytypeColor, mainBackColor, ...). */
public class CacheMap extends HashMap<String, String> {
    private static final long serialVersionUID = 1L;
}
