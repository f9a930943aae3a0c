/*
 * Account types a player can have, plus a parse from a name that falls back to NORMAL_TYPE.
 */
package com.qualevel.gamesdk.data;

/**
 * 用户注册类型
 *
 */
public enum UserType {

	NULL_TYPE,
	NORMAL_TYPE,
	ANYNOMOUS_TYPE,
	FACEBOOK_TYPE;
	
	public static UserType toUserType(String thisUserType){
		UserType type;
		try {
			type = UserType.valueOf(thisUserType);
		} catch (Exception e) {
			type = UserType.NORMAL_TYPE;
		}
		return type;
	} 
}
