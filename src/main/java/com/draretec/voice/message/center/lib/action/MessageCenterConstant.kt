/*
 * Groups the RTC app ID strings on a singleton, read without making an instance.
 */
package com.draretec.voice.message.center.lib.action

object MessageCenterConstant {

    /**
     * RTC 的ID
     * 开发时使用的
     */
    val RTC_ID_TEST = "YOUR_RTC_TEST_APP_ID"

    /**
     * 正式环境的ID
     */
    val RTC_ID = "YOUR_RTC_APP_ID"
}
