/*
 * Result-bearing callback base; subclasses must implement onResult, while view and finish hooks
 * stay optional no-ops.
 */
package com.qualevel.gamesdk.callback;

import java.util.Map;

/**
 * SDK带返回结果的回调接口
 */
public abstract class SDKCallback extends BaseCallback {

	/**
	 * Callers read the outcome from the int result code and the string key/value map.
	 */
	@Override
    public abstract void onResult(int result, Map<String,String> paramsMap);
}
