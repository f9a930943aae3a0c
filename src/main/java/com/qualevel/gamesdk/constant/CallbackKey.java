/*
 * Names the string keys used in callback data maps, such as the result code, message, user id and
 * order id.
 */
package com.qualevel.gamesdk.constant;

/**
 * 用于回调数据的key
 */
public class CallbackKey {
    public static final String RESULT        = "result";
    public static final String MSG           = "msg";
    public static final String DATA          = "data";
    public static final String USERID        = "userId";
    /**
     * Key spellings mix case styles (userId beside GAME_TOKEN), and map lookups match the exact
     * string, so use these constants rather than retyping them.
     */
    public static final String GAME_TOKEN    = "GAME_TOKEN";
    public static final String BINDING_USER  = "BINDING_USER";
    public static final String IS_BINDING    = "IS_BINDING";              // 游客绑定状态
    public static final String ORDERID       = "orderId";
    public static final String CHANNELID     = "channelId";
    public static final String GAMECODE       = "gameCode";
    public static final String TIMESTAMP = "timeStamp";
    public static final String SIGN = "sign";
    public static final String PRODUCTID = "productId";
    public static final String DOWNLOAD_URL = "DOWNLOAD_URL";       //下载地址
    public static final String UPDATE = "UPDATE";                        //是否更新
    public static final String PID = "pid";
    public static final String BUNDLE = "bundle";
    public static final String GID = "gid";
    public static final String PTCODE = "ptCode";
    public static final String DEV = "dev";
    public static final String DEVICE = "device";
	/**
	 * Spelled userType here, unlike Constant.USERTYPE which is usertype, so the two are not
	 * interchangeable keys.
	 */
	public static final String USERTYPE = "userType";
}
