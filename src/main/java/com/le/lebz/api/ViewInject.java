/*
 * Declares a single inject callback that takes a context, a package name and a class name.
 */
package com.le.lebz.api;

import android.content.Context;

public abstract interface ViewInject<T> {
    public abstract void inject(Context context, String packageName, String className);
}
