/*
 * Only the prop ids are read, and they arrive as strings, unlike DressPropBean's numeric propid.
 */
package com.draretec.voice.mine.bean

/**
 * Answer of /sales/prop (the user's props of one category, unexpired).
 */
class MyPropResult {
    var list: List<MyProp> = emptyList()

    class MyProp {
        var propid: String = ""
    }
}
