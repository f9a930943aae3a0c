/*
 * Chooses one platform's implementation of the SDK interface at construction time by loading a
 * class by name through reflection, then forwards every interface call unchanged to that instance.
 * The constructor fills the single delegate field, and each later method reads it and passes its
 * arguments straight through, as well as the return value for sqSDKhasLogin. No platform
 * implementation is referenced at compile time here, so construction succeeds only if the class
 * named for the chosen platform can be loaded.
 */
package com.qualevel.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qualevel.gamesdk.callback.LogoutCallback;
import com.qualevel.gamesdk.callback.SDKCallback;
import com.qualevel.gamesdk.callback.ShowViewCallback;

import java.util.List;

public class AtlasGameSDKApi implements AtlasBaseApi {
	private AtlasBaseApi mAtlasBaseApi; 
	/**
	 * The switch maps each of the four PLATFORM constants to one fully qualified class name, and a
	 * failed load throws from here, so no object is built without a delegate for those constants.
	 */
	public AtlasGameSDKApi(PLATFORM platform){
		// Each platform's implementation is loaded by class name
	    switch (platform) {
        case UJOY:
            mAtlasBaseApi = getSDKBaseApi("com.mimetra.ujoy.UjoyGameApi");
            break;
        case GM99:
            mAtlasBaseApi = getSDKBaseApi("com.qualevel.gm99.crop.framework.AtlasGM99SDKApi");
            break;
        case RENLANIA:
            mAtlasBaseApi = getSDKBaseApi("com.mimetra.renlania.RenlaNiaGameApi");
            break;
        case SQGames:
            mAtlasBaseApi = getSDKBaseApi("com.mimetra.sdk.platform.Game37SDK");
            break;

        default:
            break;
        }
	}
	
	 /**
	  * Selects which implementation the constructor loads. A new constant also needs a matching
	  * case there, otherwise the default branch leaves the delegate unset.
	  */
	 public static enum PLATFORM {
	        UJOY, GM99, RENLANIA, SQGames
	    }
	
	/**
	 * Instantiates the named class through its no-argument constructor and casts it to the
	 * interface. Each of the three reflective failures is printed and then falls through to a
	 * RuntimeException naming the class. A class that loads but does not implement the interface
	 * fails with a ClassCastException instead.
	 */
	private static AtlasBaseApi getSDKBaseApi(String classFullName){
        try {
           return (AtlasBaseApi) Class.forName(classFullName).newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // This line is reached only after one of the catches ran, since a successful load returns
        // from inside the try.
        throw new RuntimeException(classFullName + "   new failed");
    }

	/**
	 * The delegating methods below pass their arguments through without checks or changes, so null
	 * handling and threading are whatever the loaded implementation does.
	 */
	@Override
	public void sqSDKInit(Activity activity) {
		mAtlasBaseApi.sqSDKInit(activity);
	}
	@Override
	public void sqSDKInit(Activity activity, SDKCallback callback) {
		mAtlasBaseApi.sqSDKInit(activity, callback);
	}

	@Override
	public void sqSDKSetLocalLanguage(Activity activity, int iso) {
		mAtlasBaseApi.sqSDKSetLocalLanguage(activity, iso);
	}

	@Override
	public void sqSDKAutoLogin(Activity activity, SDKCallback callback) {
		mAtlasBaseApi.sqSDKAutoLogin(activity, callback);
	}

	@Override
	public void sqSDKGuestLogin(Activity activity, SDKCallback callback) {
		mAtlasBaseApi.sqSDKGuestLogin(activity, callback);
	}

	@Override
	public void sqSDKFacebookLogin(Activity activity, SDKCallback callback) {
		mAtlasBaseApi.sqSDKFacebookLogin(activity, callback);
	}

	@Override
	public void sqSDKFacebookBind(Activity activity, SDKCallback callback) {
		mAtlasBaseApi.sqSDKFacebookBind(activity, callback);
	}

	@Override
	public void sqSDKPresentLoginView(Activity activity,
			SDKCallback callbackk) {
		mAtlasBaseApi.sqSDKPresentLoginView(activity, callbackk);
	}

	@Override
	public void sqSDKReportServerCode(Activity activity,
			String serverCode) {
		mAtlasBaseApi.sqSDKReportServerCode(activity, serverCode);
	}

	@Override
	public void sqSDKPresentUserCenterView(Activity activity,
			ShowViewCallback callbacks) {
		mAtlasBaseApi.sqSDKPresentUserCenterView(activity, callbacks);
	}

    @Override
    public void sqSDKPresentOnlineChatView(Activity activity) {
        mAtlasBaseApi.sqSDKPresentOnlineChatView(activity);
    }

    @Override
	public void sqSDKPresentFAQView(Activity activity,
			ShowViewCallback callbackk) {
		mAtlasBaseApi.sqSDKPresentFAQView(activity, callbackk);
	}

	/**
	 * Every purchase field, including the payload, goes to the implementation in the order it was
	 * received.
	 */
	@Override
	public void sqSDKInAppPurchase(Activity activity,
			String roleID, String roleName,
			String roleLevel, String serverID,
			String productID, String orderID,
			String payload, SDKCallback callbackk) {
		mAtlasBaseApi.sqSDKInAppPurchase(activity, roleID, roleName, roleLevel,
				serverID, productID, orderID, payload, callbackk);
	}

	@Override
	public void sqSDKReportGoogleEvent(Context context,
			String label, String value) {
		mAtlasBaseApi.sqSDKReportGoogleEvent(context, label, value);
	}

	@Override
	public void sqSDKReportFacebookEvent(Context context,
			String eventName, double value, String currency) {
		mAtlasBaseApi.sqSDKReportFacebookEvent(context, eventName, value, currency);
	}

	@Override
	public void sqSDKPresentNoticeView(Context context,
			ShowViewCallback callbackk) {
		mAtlasBaseApi.sqSDKPresentNoticeView(context, callbackk);
	}

	@Override
	public void sqSDKPresentFacebookSocialCenter(Activity activity,  String serverId, String roleId, String roleName) {
		mAtlasBaseApi.sqSDKPresentFacebookSocialCenter(activity, serverId, roleId, roleName );
	}

	@Override
	public void sqSDKLogout(Context context, LogoutCallback callbackk) {
		mAtlasBaseApi.sqSDKLogout(context, callbackk);
	}

	/**
	 * Returns the delegate's login state as is, because this wrapper keeps no state of its own.
	 */
	@Override
	public boolean sqSDKhasLogin() {
		return mAtlasBaseApi.sqSDKhasLogin();
	}

	@Override
	public void sqSDKRequestGoogleSkuDetail(Activity activity,
			List<String> productIds, SDKCallback callback) {
		mAtlasBaseApi.sqSDKRequestGoogleSkuDetail(activity, productIds, callback);
	}

	/**
	 * Lifecycle events reach the implementation only if the host Activity calls these methods,
	 * since nothing here registers for them.
	 */
	@Override
	public void onCreate(Activity activity) {
		mAtlasBaseApi.onCreate(activity);
	}

	@Override
	public void onStart(Activity activity) {
		mAtlasBaseApi.onStart(activity);
	}

	@Override
	public void onResume(Activity activity) {
		mAtlasBaseApi.onResume(activity);
	}

	@Override
	public void onPause(Activity activity) {
		mAtlasBaseApi.onPause(activity);
	}

	@Override
	public void onStop(Activity activity) {
		mAtlasBaseApi.onStop(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		mAtlasBaseApi.onDestroy(activity);
	}

	@Override
	public void onRestart(Activity activity) {
		mAtlasBaseApi.onRestart(activity);
	}

	/**
	 * The request code, result code and intent are forwarded unfiltered, so the implementation
	 * sees every result the Activity receives.
	 */
	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		mAtlasBaseApi.onActivityResult(activity, requestCode, resultCode, data);
	}

	@Override
	public void sqSDKReportfacebookShareCodeWithTitle(Activity activity, String title, String description,
			String imageURL, String shareURL,
			SDKCallback callback) {
		mAtlasBaseApi.sqSDKReportfacebookShareCodeWithTitle(activity, title, description, imageURL, shareURL, callback);
	}

	/**
	 * Share identifiers, the path and the callback go through unchanged.
	 */
	@Override
	public void sqSDKFacebookShare(Activity activity, String shareId,
			String serverId, String roleId, String roleName, String path,
			SDKCallback callback) {
		mAtlasBaseApi.sqSDKFacebookShare(activity, shareId, serverId, roleId, roleName, path, callback);

	}

}
