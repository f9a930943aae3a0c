package com.qualevel.gamesdk.callback;

import java.util.Map;

/***
 * 回调基类，所有回调都继承自它
 *
 */
public abstract class BaseCallback {
	/**
	 * 显示窗口
	 */
	public void onViewShow() {}

	/**
	 * 关闭窗口
	 */
	public void onViewDismiss() {}
	
	/**
	 * 处理结果回调
	 */
	public void onResult(int stateCode, Map<String,String> params) {}
	
    /**
     * 结束回调
     */
	public void onFinished() {}
}
