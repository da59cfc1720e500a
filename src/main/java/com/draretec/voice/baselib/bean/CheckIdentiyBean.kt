package com.draretec.voice.baselib.bean

/**
 * The real-name check state (SettingsModel.checkIdentity); the app reads no field of it.
 */
class CheckIdentiyBean
