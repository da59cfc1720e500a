package com.draretec.voice.mine.bean

/**
 * Answer of /sales/wallet (the user's wallet).
 * No caller in the build reads its fields yet; they are added with their callers.
 */
class MyWalletBean
