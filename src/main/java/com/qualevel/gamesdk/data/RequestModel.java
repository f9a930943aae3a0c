package com.qualevel.gamesdk.data;

import android.app.Activity;

import java.util.Map;

/**
 * One request for NetAsyncTask: the address and the entity whose fields are posted as a form
 * (the activity is the caller's, kept by NetAsyncTask itself).
 */
public class RequestModel {
	private final String requestUrl;
	private final HttpRequestEntity entity;

	/**
	 * The activity argument is not stored; only the address and the entity are kept.
	 */
	public RequestModel(String requestUrl, Activity activity, HttpRequestEntity entity) {
		this.requestUrl = requestUrl;
		this.entity = entity;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	/** The entity's fields as text, or null without an entity. */
	public Map<String, String> getParams() {
		// A missing entity yields null, not an empty map, so callers must handle null.
		return entity == null ? null : entity.buildRequestEntityForSend();
	}
}
