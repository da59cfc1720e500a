// Stand-in for Hyphenate IM 3.x (com.hyphenate): the error codes the IM server (stubs/server ImRoutes) answers.
package com.hyphenate;

public class EMError {
    public static final int GENERAL_ERROR = 1;
    public static final int NETWORK_ERROR = 2;
    public static final int USER_NOT_LOGIN = 201;
    public static final int USER_AUTHENTICATION_FAILED = 202;
    public static final int USER_LOGIN_ANOTHER_DEVICE = 206;
    public static final int USER_REMOVED = 207;
    public static final int USER_PERMISSION_DENIED = 210;
    public static final int FILE_NOT_FOUND = 400;
    public static final int MESSAGE_SEND_FAILED = 500;
}
