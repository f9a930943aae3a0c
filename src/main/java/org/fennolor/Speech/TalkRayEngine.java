/*
 * Wraps the ArcVoice audio SDK for uploading and downloading audio files and hands every result to
 * native methods. init creates the audio directory and gets the ArcVoice instance, passing two
 * handler objects. uploadfile and downloadfile do nothing until init has set arcVoice. The
 * handlers turn registration, errors and transfer outcomes into calls to the native onInit,
 * onUpload, onDownload and onError.
 */
package org.fennolor.Speech;

import android.app.Activity;
import android.util.Log;

import com.talkray.arcvoice.ArcAudioMessage;
import com.talkray.arcvoice.ArcError;
import com.talkray.arcvoice.ArcMessagingEventHandler;
import com.talkray.arcvoice.ArcRegion;
import com.talkray.arcvoice.ArcVoice;
import com.talkray.arcvoice.ArcVoiceEventHandler;

import java.io.File;
import java.util.Map;
import java.util.UUID;

public class TalkRayEngine {
	public static final String TAG = "gzws";
	public ArcVoice arcVoice;
	/**
	 * A random id, so two clients don't share one.
	 */
	String myUserId = UUID.randomUUID().toString();
	private String audioFileDirectory;
	private Activity mActivity;
	/**
	 * -1 means neither registration nor an error has arrived yet, 1 means registered, and 0 means
	 * an error came first.
	 */
	private int initState = -1;

	public TalkRayEngine(Activity activity) {
		Log.i("ify", "Constructor called with currentActivity = " + activity);
		mActivity = activity;
	}

	public void init(String appId, String appKey, String appDebugInfo,
			int logLevel, String appPrivatePath) {
		audioFileDirectory = appPrivatePath;
		File directory = new File(audioFileDirectory);
		if (!directory.exists()) {
			directory.mkdirs();
		}

		// The region is fixed here; init has no parameter to choose it.
		ArcRegion region = ArcRegion.BEIJING;
		arcVoice = ArcVoice.getInstance(mActivity, appId, appKey, region,
				myUserId, eventHandler, audioFileDirectory,
				arcMessagingEventHandler);
	}

	public void fini() {
	}

	public void uploadfile(String localFileNameWithPath) {
		if (arcVoice != null) {
			// The outcome comes back through arcMessagingEventHandler, which passes it to the
			// native onUpload.
			arcVoice.uploadArcAudioFile(localFileNameWithPath);
		}
	}

	public void downloadfile(String urlFile, String localFileNameWithPath) {
		if (arcVoice != null) {
			arcVoice.downloadArcAudioFile(urlFile, localFileNameWithPath);
		}
	}


	/**
	 * Both handlers are instance field initializers. They are therefore built before any method
	 * can run and are non-null when init passes them to ArcVoice.
	 */
	ArcVoiceEventHandler eventHandler = new ArcVoiceEventHandler() {
		public void onCallConnected() {
			Log.d(TAG, "onCallConnected");
		}

		public void onCallDisconnected() {
			Log.d(TAG, "onCallDisconnected");
		}

		public void onRegister() {
			Log.d(TAG, "onRegister");
			initState = 1;
			onInit(true);
		}

		public void onCallStatusUpdate(Map callStats) {
			Log.d(TAG, "onCallStatusUpdate");
		}

		public void onError(ArcError error) {
			Log.d(TAG, "onError");
			// Only an error that arrives while the state is still -1 reports onInit(false). For
			// example, an error followed by a second error gives one onInit(false) and two onError
			// calls.
			if (initState == -1) {
				initState = 0;
				onInit(false);
			}
			onErrorInner("ifly error");
		}

		public void onGroupJoined(String groupId) {
			Log.d(TAG, groupId + " Group was Joined");
		}

		public void onGroupLeft(String groupId) {
			Log.d(TAG, groupId + " Group was Left");
		}
	};

	ArcMessagingEventHandler arcMessagingEventHandler = new ArcMessagingEventHandler() {

		public void onAudioMessageReceived(ArcAudioMessage message) {
			Log.d(TAG, "onAudioMessageReceived " + message.getFilePath()
					+ " from " + message.getSenderId() + " length "
					+ message.getLength());
		}

		public void onAudioMessageSendSuccess(String urlPath) {
			Log.d(TAG, "onAudioMessageSendSuccess " + urlPath);
		}

		public void onAudioMessageSendFailure(String urlPath, ArcError error) {
			Log.d(TAG, "onAudioMessageSendFailure fromFile:" + urlPath
					+ " with error: " + error.name());
		}

		public void onAudioMessageReceiveFailure(ArcError error,
				Exception exception) {
			Log.d(TAG,
					"onAudioMessageReceiveFailure " + " with error: "
							+ error.name());
		}

		public void onAudioFileUploadSuccess(String urlPath, String fromFile) {
			Log.d(TAG, "onAudioFileUploadSuccess toUrl: " + urlPath
					+ " fromFile: " + fromFile);
			onUpload(fromFile, urlPath, true);
		}

		public void onAudioFileUploadFailure(String path, ArcError error) {
			Log.d(TAG, "onAudioFileUploadFailure fromFile: " + path
					+ " with error: " + error.name());
			// A failed upload has no remote address, so an empty string is passed as the URL.
			onUpload(path, "", false);
		}

		public void onAudioFileDownloadSuccess(String fromUrl, String toFile) {
			Log.d(TAG, "onAudioFileDownloadSuccess fromUrl: " + fromUrl
					+ " toFile: " + toFile);
			onDownload(toFile, true);
		}

		public void onAudioFileDownloadFailure(String fromUrl,
				String downloadFile, ArcError error, Exception exception) {
			Log.d(TAG,
					"onAudioMessageReceiveFailure fromUrl : " + fromUrl
							+ " toFile: " + downloadFile + " with error: "
							+ error.name());
			onDownload(downloadFile, false);
		}
	};

	/**
	 * These have no Java body. Calling any of them before their native library is loaded throws
	 * UnsatisfiedLinkError.
	 */
	public native void onInit(boolean success);

	public native void onUpload(String localFile, String remoteUrl,
			boolean success);

	public native void onDownload(String localFile, boolean success);

	public native void onError(String info);

	/**
	 * Inside the anonymous handler, a plain call to onError(String) finds the handler's own
	 * onError(ArcError) first and fails to compile. This named helper reaches the outer native
	 * method instead.
	 */
	void onErrorInner(String info) {
		onError(info);
	}
}
