/*
 * Builds a third-party login request in which login id, timestamp, signature and first-run flag
 * become JSON that BaseData merges over its defaults.
 */
package com.qualevel.gamesdk.data;

public class ThirdPartData  extends BaseData{
	
	private static final long serialVersionUID = 1L;
	
	
	
	public static final String ISFIRST = "isFirst";
	public static final String ISDBLINK = "Isdblink";
	public ThirdPartData(String loginid, String ts, String sign, int flag){
		super(BaseData.createJson(
				LOGINID, loginid,
				TIMESTAMP, ts,
				SIGN, sign,
				ISFIRST, flag,
				ISDBLINK, 0,
				THIRDPLATFORM, MAC));
	}
	
	
}
