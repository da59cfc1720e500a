/*
 * Holds payment UI and behaviour options as public mutable fields with defaults, and is
 * serializable with a fixed serialVersionUID.
 */
package com.letv.lepaysdk;

import java.io.Serializable;

/**
 * 乐视支付配置
 */

public class LePayConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean hasShowTimer = true;//倒计时是否可见
    public boolean hasShowOrderInfo = true;//倒计状态的信息
    public boolean hasShowPaySuccess = true;
    public int mWatingTime = 20;//默认为20
    public boolean hasMultiTask = false;//是否启动多任务轮询
    public ECustomPayType eCustomPayType = null;//订制的支付方式
    /**
     * CN is also the region that LePayAgnesManger falls back to when a country matches none of its
     * branches.
     */
    public ELePayCountry eLePayCountry = ELePayCountry.CN;//默认指定为国内
    public boolean hasHalfPay = false;// 默认为非半屏
    public String lepaymentCenterTitle= null;//支付中心的名称设置
    @Override
    public String toString() {
        // Includes only the timer flag, the success flag and the title string.
        return "LePayConfig{" +
                "hasShowTimer=" + hasShowTimer +
                ", hasShowPaySuccess=" + hasShowPaySuccess +
                ",eCustomPayType=" + lepaymentCenterTitle +
                '}';
    }
}
