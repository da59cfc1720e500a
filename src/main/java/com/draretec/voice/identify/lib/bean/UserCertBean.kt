/*
 * Holds the one flag the certification answer carries, read through is_auth().
 */
package com.draretec.voice.identify.lib.bean

/**
 * The answer to the real-name submission (SyIDScanModel.submitCert): is_auth 1 verified, 0 refused.
 */
class UserCertBean {
    private var is_auth: Int = 0

    fun is_auth(): Int = is_auth
}
