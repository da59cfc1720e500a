/*
 * Wraps the level table; each nested Level row's name and coin bounds are parsed directly from the
 * answer's list.
 */
package com.draretec.voice.mine.bean

/**
 * Answer of /ucenter/level (the user levels): each level's name and the range of level points
 * (coins spent) it covers, lowest level first.
 */
class LevelsResult {
    var list: List<Level> = emptyList()

    class Level {
        var level_name: String = ""
        var min_coin_cost: Int = 0
        var max_coin_cost: Int = 0
    }
}
