// Stand-in for Hyphenate IM 3.x (com.hyphenate.util): the SDK's log switch.
package com.hyphenate.util;

public class EMLog {
    public static boolean debugMode = false;
}
