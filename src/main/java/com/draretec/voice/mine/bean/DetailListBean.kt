package com.draretec.voice.mine.bean

/**
 * Answer of the wallet's coin and shine income and outcome lists (/sales/wallet/coin/income ...).
 * No caller in the build reads its fields yet; they are added with their callers.
 */
class DetailListBean
