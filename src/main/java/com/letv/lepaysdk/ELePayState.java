package com.letv.lepaysdk;

/**
 * valueOf needs names spelled exactly as declared, including FAILT and WAITTING.
 */
public enum ELePayState {
	/**
	 *  空，未支付
	 */
	NONE,
	/**
	 *  支付结果成功
	 */
	OK,
	/**
	 *  支付结果失败
	 */
	FAILT,
	/**
	 *  用户标识为等待支付
	 */
	WAITTING,
	/**
	 *  用户取消
	 */
	CANCEL,
	/**
	 *  网络异常
	 */
	NONETWORK,
	/**
	 * 其他
	 */
	UNDEFINED,

	/*
	 *已支付
     */
	PAYED,
	
	/**
	 * 订单已支付、已退款或已关闭
	 */
	ORDERSTATE,
	
	/**
	 * token过期，需要重新初始化
	 */
	REINIT,

    /**
     * 显示模式
     */
    SHOWMODE;
}
