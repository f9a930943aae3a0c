/*
 * Holds the switches and ids that ADManager reads. The InMobi switch only takes effect if it is
 * set before ADManager.init, because the constructor creates the InMobiManager. The other switches
 * are read again on every lifecycle call.
 */
package com.ad.sdk.config;

/**
 * Which ad and tracking networks ADManager starts, with their ids. A network stays off until
 * its setter switches it on.
 */
public class ADConfig {
	public boolean adWords;
	public String adWordsAppId;
	public String adWordsInstallLabel;
	public String adWordsInstallValue;

	public boolean appsFlyer;
	public String appsFlyerKey;

	public boolean chartBoost;
	public String chartBoostAppId;
	public String chartBoostSignature;

	public boolean inMobi;
	public String inMobiAppId;

	/**
	 * Each setter writes one network's flag and all of its ids together, so calling it again
	 * replaces every one of them.
	 */
	public void setAdWords(boolean enable, String appId, String installLabel, String installValue) {
		adWords = enable;
		adWordsAppId = appId;
		adWordsInstallLabel = installLabel;
		adWordsInstallValue = installValue;
	}

	public void setAppsFlyer(boolean enable, String devKey) {
		appsFlyer = enable;
		appsFlyerKey = devKey;
	}

	public void setChartBoost(boolean enable, String appId, String signature) {
		chartBoost = enable;
		chartBoostAppId = appId;
		chartBoostSignature = signature;
	}

	public void setInMobi(boolean enable, String appId) {
		inMobi = enable;
		inMobiAppId = appId;
	}
}
