package com.qualevel.gamesdk.callback;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK回调管理类，单例模式
 */
public class SDKCallbackInstance {

    /**
     * SDK回调类型
     */
    public enum SDKCallbackType {
        /** 绑定 */
        BIND,
        /** QA */
        FAQ,
        /** 初始化 */
        INIT,
        /** 登录 */
        LOGIN,
        /** 注销 */
        LOGOUT,
        /** 公告 */
        NOTICE,
        /** 支付 */
        PURCHASE,
        /** 分享 */
        SHARE,
        /** 用户中心 */
        USERCENTER,
        /** 获取商品信息 */
        GET_SKUDETAIL;
    }

    /**
     * Volatile so a thread that sees a non-null instance in the unlocked first check also sees the
     * map written just before it.
     */
    private static volatile SDKCallbackInstance sdkCallback = null;
    /** 回调对象容器 */
    private static Map<SDKCallbackType, BaseCallback> mCallbackMap = null;

    /**
     * 获取SDKCallback对象
     * @return
     */
    public static SDKCallbackInstance getInstance() {
        // Double-checked locking: the unlocked test skips the lock once initialised, and the
        // second test inside the lock stops two racing threads from each creating a map and
        // instance.
        if (sdkCallback == null) {
            synchronized (SDKCallbackInstance.class) {
                if (sdkCallback == null) {
                    mCallbackMap = new HashMap<SDKCallbackType, BaseCallback>();
                    sdkCallback = new SDKCallbackInstance();
                }
            }
        }
        return sdkCallback;
    }

    /**
     * 向map中添加对应的Callback对象；同类型的旧对象被替换
     * @param type
     * @param callback
     */
    public void setCallback(SDKCallbackType type, BaseCallback callback) {
        if (type == null)
            throw new RuntimeException("SDKCallbackType is null!");
        if (callback == null)
            throw new RuntimeException("callback is null!");
        // Replaces any earlier callback of the same type, so only the last one set is kept.
        mCallbackMap.put(type, callback);
    }

    /**
     * 获取回调对象，未注册时返回空实现
     * @param type
     * @return
     */
    public BaseCallback getCallback(SDKCallbackType type) {
        if (type == null)
            throw new RuntimeException("SDKCallbackType is null!");
        BaseCallback baseCallback = null;
        // Unregistered types fall back to an anonymous BaseCallback whose hooks do nothing; a new
        // one is built on each call and never stored.
        if (!mCallbackMap.containsKey(type) || mCallbackMap.get(type) == null) {
            baseCallback = new BaseCallback() {

                @Override
                public void onViewShow() {
                }

                @Override
                public void onViewDismiss() {
                }

                @Override
                public void onResult(int stateCode, Map<String, String> params) {
                }

				@Override
				public void onFinished() {
				}
            };
        } else {
            baseCallback = mCallbackMap.get(type);
        }
        return baseCallback;
    }
}
