/*
 * Errors from loading an avatar or a gift icon are logged under the SyGiftManager tag, and the
 * gift is shown without that image.
 */
package com.draretec.voice.gift.lib

import com.draretec.voice.baselib.util.LogUtils2
import io.reactivex.functions.Consumer

/**
 * A directional gift plays on without the receiver's / sender's avatar when it cannot be loaded.
 */
internal val receiverAvatarError = Consumer<Throwable> { LogUtils2.e("SyGiftManager", "receiver avatar: ${it.message}") }

internal val senderAvatarError = Consumer<Throwable> { LogUtils2.e("SyGiftManager", "sender avatar: ${it.message}") }
