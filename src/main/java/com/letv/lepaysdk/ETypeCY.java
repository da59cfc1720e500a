package com.letv.lepaysdk;

/** The cashier's currency type (a fragment's mETypeCY); nothing in the build names a value yet. */
public enum ETypeCY {
}
