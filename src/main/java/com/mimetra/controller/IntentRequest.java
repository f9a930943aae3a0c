/*
 * Reads an inbound Android intent and records deep-link details on the shared UserInformation
 * singleton: the raw data URI as text and a numeric source flag. The Context is kept only so the
 * Bolts AppLinks helper can resolve an app-link target URL.
 */
package com.mimetra.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import bolts.AppLinks;

import com.qualevel.gamesdk.data.UserInformation;

/**
 * Intent request.
 * 
 */
public class IntentRequest {
	private Context mContext;
	
	public IntentRequest(Context context) {
		this.mContext = context;
	}

	public void handleInboundIntent(final Intent intent) {
		Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(mContext, intent);
		if(intent != null ){
			Uri uriData = intent.getData();
			if(uriData != null ){
				UserInformation.getInstance().setDeepLinkURL(uriData.toString());
			}
		}
		// Deep link flag: 1 = Facebook app link, 2 = Google, 3 = Line
		if (targetUrl != null) {
			UserInformation.getInstance().setDeeplinkFlag(1);
		} else if(isGoogleDeepLink(intent)){
			UserInformation.getInstance().setDeeplinkFlag(2);
		}else if(isLineDeepLink(intent)){
			UserInformation.getInstance().setDeeplinkFlag(3);
		}
	}
	/**
	 * Case-sensitive substring search over the whole URI text, so "Google" does not match.
	 */
	private  boolean isGoogleDeepLink(Intent intent){
		Uri uriData = intent.getData();
		if(uriData != null ){
			if(uriData.toString().contains("google")){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	private  boolean isLineDeepLink(Intent intent){
		Uri uriData = intent.getData();
		if(uriData != null ){
			if(uriData.toString().contains("line")){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
}
