package com.draretec.voice.message.center.lib.bean

//骰子
const val GAME_ID_SHAIZI = 1
//猜拳
const val GAME_ID_CAIQUAN = 2
//数字
const val GAME_ID_SHUZI = 3
//霸灯
const val GAME_ID_BAODENG = 101 // 游戏id，默认101='霸灯';

//石头剪刀布
const val RESULT_CAIQUAN_SHITOU = 1 //石头
/**
 * Result codes run 1 to 3 in the order rock, scissors, paper.
 */
const val RESULT_CAIQUAN_JIANDAO = 2 //剪刀
const val RESULT_CAIQUAN_BU = 3 //布

/** A game played on a seat or in the messages (dice, rock-paper-scissors, numbers): its id and result. */
data class GameBean(var id: Int = 0, var result: Int = 0)
