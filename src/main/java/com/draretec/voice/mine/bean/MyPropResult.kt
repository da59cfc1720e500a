package com.draretec.voice.mine.bean

/**
 * Answer of /sales/prop (the user's props).
 * No caller in the build reads its fields yet; they are added with their callers.
 */
class MyPropResult
