package com.draretec.voice.baselib.bean

/** A page of moments (square, followed or one user's). */
class SyMomentListBean(var list: List<SyMomentBean>? = null)
