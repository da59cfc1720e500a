/*
 * Enum type with no constants, so values() returns an empty array.
 */
package com.letv.tracker2.enums;

/** The store an app was installed from, reported once with the App message (App.setAppStore). */
public enum AppStore {
	;
}
