/*
 * Event that carries an EMMessage along with its event type.
 */
package com.draretec.voice.im.bean

import com.hyphenate.chat.EMMessage
import com.draretec.voice.baselib.bean.EventMessage

class EMMessageEvent constructor(type: Int, var message: EMMessage) : EventMessage(type)
