/*
 * Declares four constants with no fields or behaviour attached.
 */
package com.qualevel.gamesdk.data;

public enum IntentType {
	LOGIN_TYPE,USERCENTER_TYPE,UPGRADE_TYPE,BROWERS_TYPE
}
