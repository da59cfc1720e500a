/*
 * Defines an event message whose type code defaults to the daily-task-refresh code.
 */
package com.draretec.voice.baselib.bean

import com.draretec.voice.baselib.constants.EventCodes

class DailyTaskRefreshEvent(type:Int = EventCodes.EventCode.dailyTaskRefresh()):EventMessage(type)
