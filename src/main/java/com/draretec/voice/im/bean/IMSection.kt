/*
 * List section entry that is either a header row with a title or a data row wrapping a SyUserBean.
 */
package com.draretec.voice.im.bean

import com.chad.library.adapter.base.entity.SectionEntity
import com.draretec.voice.baselib.bean.SyUserBean

class IMSection : SectionEntity<SyUserBean> {
    constructor(isHeader: Boolean, header: String) : super(isHeader, header)

    constructor(syUser: SyUserBean) : super(syUser)

    override fun hashCode(): Int {
        if (header != null) return header.hashCode() * 17
        return super.hashCode()
    }

    /**
     * Equality uses only the header text and header flag, ignoring the wrapped user.
     */
    override fun equals(o: Any?): Boolean {
        return if (o is SectionEntity<*>) o.header == header && o.isHeader == isHeader
        else false
    }

    override fun toString(): String {
        return "IMSection{ isHeader=$isHeader ,header=$header,data=$t  }"
    }
}
