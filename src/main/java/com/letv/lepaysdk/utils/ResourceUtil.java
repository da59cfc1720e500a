/*
 * Every lookup is one getIdentifier call with a resource type name and the host app's package
 * name; the public methods differ only in that type.
 */
package com.letv.lepaysdk.utils;

import android.content.Context;

/** Looks the SDK's resources up by name in the host app's package (the SDK ships no R of its own). */
public class ResourceUtil {
    private static int get(Context context, String name, String type) {
        // Returns 0 when no resource of that name and type exists in the package, so callers must
        // check for 0 before using the id.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutResource(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getIdResource(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getStringResource(Context context, String name) {
        return get(context, name, "string");
    }

    public static int getDrawableResource(Context context, String name) {
        return get(context, name, "drawable");
    }

    public static int getStyleResource(Context context, String name) {
        return get(context, name, "style");
    }

    public static int getAnimResource(Context context, String name) {
        return get(context, name, "anim");
    }

    public static int getArrayIdResouce(Context context, String name) {
        return get(context, name, "array");
    }
}
