package com.draretec.voice.mine.bean

/**
 * Answer of /sales/wallet/shine/incomesum (the user's shine total).
 * No caller in the build reads its fields yet; they are added with their callers.
 */
class MyShineBean
