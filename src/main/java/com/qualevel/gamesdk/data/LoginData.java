/*
 * Builds a login request in which name, password, timestamp, signature and first-run flag become
 * JSON that BaseData merges over its defaults. ISFIRST holds flag as a number, and Isdblink is
 * always 0.
 */
package com.qualevel.gamesdk.data;

public class LoginData extends BaseData{
	
	private static final long serialVersionUID = 1L;
	
	public static final String ISFIRST = "isFirst";
	public static final String ISDBLINK = "Isdblink";
	
	public LoginData(String name, String pwd, String ts, String sign, int flag){
		super(BaseData.createJson(
				LOGINNAME, name,
				LOGINPWD, pwd,
				TIMESTAMP, ts,
				SIGN, sign,
				ISFIRST, flag,
				ISDBLINK, 0));
	}
	
	public static final int SUCCESS = 1;
	public static final int USERTYPE_NORMAL = 0;			// 普通帐户
	public static final int USERTYPE_ANONYMOUS = 1;			// 虚拟帐号
	public static final int USERTYPE_FACEBOOK = 2;			// Facebook帐号
}
