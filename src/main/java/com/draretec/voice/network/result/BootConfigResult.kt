/*
 * Models the boot config answer's body as an optional list of name/value items.
 */
package com.draretec.voice.network.result

/**
 * Answer of the boot config call: name/value pairs that BootConfigLoader stores in SPManager.
 */
class BootConfigResult {
    var list: List<ConfigItem>? = null

    class ConfigItem {
        /**
         * Both fields default to empty strings when the JSON leaves them out.
         */
        var config_name: String = ""
        var config_value: String = ""

        override fun toString(): String = "$config_name=$config_value"
    }
}
