package com.qualevel.gamesdk.callback;

/**
 * Plain interface with onResult only, outside the BaseCallback hierarchy.
 */
public interface RequestGoogleSkuDetailCallback {

	/**
	 * 返回结果
	 * @param stateCode 请求状态码
	 * @param skuDetail Google Play商品信息
	 */
	void onResult(int stateCode, String skuDetail);
}
