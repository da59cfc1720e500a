/*
 * Defines an event carrying nowLevel (default 0) with the level-upgrade code.
 */
package com.draretec.voice.baselib.bean

import com.draretec.voice.baselib.constants.EventCodes

class LevelUpgradeEvent(type: Int = EventCodes.EventCode.levelUpgrade(),val nowLevel:Int = 0):EventMessage(type)
