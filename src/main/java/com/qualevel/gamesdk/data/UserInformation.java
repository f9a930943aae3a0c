/*
 * Holds one process-wide record of the signed-in player and of the device and game configuration
 * that requests send. The only instance comes from getInstance, whose constructor just resets the
 * login state. Device and configuration fields stay null until initCellPhoneInfo runs with a
 * Context. Account fields are filled by updateUserProfile from a server JSON reply or by the
 * single setters. Other classes, such as BussinessCallsUtils, read LOGIN_ACCOUNT and write
 * serverId on this shared object, and nothing but instance creation is synchronized.
 */
package com.qualevel.gamesdk.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ad.sdk.ADManager;
import com.qualevel.gamesdk.function.AtlasGameSDK;
import com.qualevel.gamesdk.net.NetUtil;
import com.qualevel.gamesdk.util.ApplicationPrefUtils;
import com.qualevel.gamesdk.util.CommonUtils;
import com.qualevel.gamesdk.util.DeviceUUIDFactory;
import com.qualevel.gamesdk.util.MD5Util;
import com.qualevel.gamesdk.util.MacAddressUtil;

import org.json.JSONObject;

/**
 * 玩家已登录信息回执实体类
 */
public class UserInformation {

	private String userId;
	private String userName;
	private boolean isBind;
	private String userEmail;
	private boolean loginStatus;
	private String customUserId;
	private UserType userType;
	private String fbuserId;  // correlation by facebook login
	private String fbuserName;
	private String ThirdPlatform;
	private String appLanguage;
	private String deepLinkURL;
	private String serverId;  // 服务器id
	
	private String GameId; // 游戏id
	private String timeStamp; // 时间戳
	private String DeviceType; // 平台类型
	private String ueDeviceID; // Android ID
	private String gpid; //GoogleAdveriseId
	private String DeviceID; // 设备ID
	private String IMEI; // 手机唯一设备号
	private String Apps; // AppsFlyer 唯一ID
	private String NetType; // 网络型号
	private String MAC; // 手机的物理地址
	private String packageName; //游戏包名
    
	private int firstRunFlag = 0; // 首次启动标记
	/**
	 * Written by both setDeeplinkFlag and setDeeplinkType, which assign this same field.
	 */
	private int deeplinkFlag = 0; // deeplink标记
    private String GameCode;  // 系统码
    private String Ptcode;
    private String Advertiser;
    private String versionCode;
    private String PublishPlatform;
    private String BINDING_USER;
    /**
     * Starts as the empty string rather than null, so getLOGIN_ACCOUNT returns "" before
     * updateUserProfile runs; BussinessCallsUtils concatenates this value into request signatures.
     */
    private String LOGIN_ACCOUNT = "";

    public void setIMEI(String iMEI) {
		IMEI = iMEI;
	}

	/**
	 * Private so that getInstance is the only way to create the object; a new instance starts as
	 * NULL_TYPE and logged out.
	 */
	private UserInformation() {
		initUserInformation();
	}
	public String getAppLanguage() {
		return appLanguage;
	}

	public void setAppLanguage(String appLanguage) {
		this.appLanguage = appLanguage;
	}

	public String getDeepLinkURL() {
		return deepLinkURL;
	}

	public void setDeepLinkURL(String deepLinkURL) {
		this.deepLinkURL = deepLinkURL;
	}

	public String getVersionCode() {
		return versionCode;
	}

	/**
	 * Declared volatile so that the double-checked locking in getInstance publishes a fully
	 * constructed object to other threads.
	 */
	private static volatile UserInformation instance;

	/**
	 * Zero-length array used only as the monitor object for getInstance.
	 */
	private static byte[] lock = new byte[0];

	/**
	 * Checks instance twice: the outer check skips locking once the object exists, and the inner
	 * check stops two threads that both saw null from each creating an object.
	 */
	public static UserInformation getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new UserInformation();
				}
			}
		}
		return instance;

	}

	/**
	 * Public, so callers can reset type to NULL_TYPE and loginStatus to false at any time; userId,
	 * userName and the other account fields are left as they are.
	 */
	public void initUserInformation() {
		userType = UserType.NULL_TYPE;
		loginStatus = false;
	}
	public String getGameCode() {
		return GameCode;
	}
	/**
	 * Must run with a Context before the device getters return values. Each field is read once
	 * through helper classes or SDKConfig reflection. DeviceID is the MD5 of the Android ID read
	 * on the line before it, so those two steps must stay in this order. A missing SDKConfig field
	 * comes back as an empty string, not null.
	 */
	public void initCellPhoneInfo(Context ctx){
		this.DeviceType = CommonUtils.getDeviceType();
		this.gpid = ApplicationPrefUtils.getGoogleAdveriseId(ctx);
		this.ueDeviceID = CommonUtils.getAndroidID(ctx);
		this.DeviceID = MD5Util.getMd5(this.ueDeviceID);
		this.IMEI = CommonUtils.getDeviceId(ctx);
		this.MAC = MacAddressUtil.getMacAddress(ctx);
		this.Apps = ADManager.getInstance().getAppsFlyerUniqueId(ctx);
		this.NetType = NetUtil.getNetWorkType(ctx);
		this.GameCode = AtlasGameSDK.reflectSDKConfigValue("GAMECODE");
		//定义UUID
		this.customUserId  = new DeviceUUIDFactory(ctx).getDeviceUUID().toString();
		this.Ptcode = AtlasGameSDK.reflectSDKConfigValue("PTCODE");
		this.Advertiser = AtlasGameSDK.reflectSDKConfigValue("PTCODE");
		this.versionCode = CommonUtils.getVersionCode(ctx);
		this.GameId = AtlasGameSDK.reflectSDKConfigValue("PRODUCTID");
		// packageName must be set before the fallback below, which looks up this package's own
		// meta-data.
		this.packageName = ctx.getPackageName();
		this.PublishPlatform = ApplicationPrefUtils.getPublishPlatform(ctx);
		// The platform saved in preferences wins; only when it is null or empty is it read from
		// the manifest meta-data and saved back, so later calls skip the lookup.
		if(TextUtils.isEmpty(this.PublishPlatform)){
			try {
				PackageManager packageManager = ctx.getPackageManager();
				ApplicationInfo appInfo;
				appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
				// Gives null when the application has no meta-data bundle, and that null is still
				// written to preferences.
				this.PublishPlatform = appInfo.metaData == null ? null : appInfo.metaData.getString("Atlas.PublishPlatform");
				ApplicationPrefUtils.setPublishPlatform(ctx, this.PublishPlatform);
			} catch (PackageManager.NameNotFoundException e) {
				// If the package lookup fails, the field keeps the empty value read from
				// preferences.
				e.printStackTrace();
			}
			
		}
	}
	
	public String getThirdPlatform() {
		return ThirdPlatform;
	}

	public void setThirdPlatform(String thirdPlatform) {
		this.ThirdPlatform = thirdPlatform;
	}

	public String getCustomUserId() {
		return customUserId;
	}

	public void setCustomUserId(String customUserId) {
		this.customUserId = customUserId;
	}

	public UserType getUserType() {
		return userType;
	}

	public void setUserType(UserType userType) {
		this.userType = userType;
	}

	public boolean getLoginStatus() {
		return loginStatus;
	}

	public void setLoginStatus(boolean loginStatus) {
		this.loginStatus = loginStatus;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean isBind() {
		return isBind;
	}

	public void setBind(boolean isBind) {
		this.isBind = isBind;
		System.out.println("obtain current bind status:" + isBind);
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getGameId() {
		return GameId;
	}


	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getDeviceType() {
		return DeviceType;
	}

	public String getUeDeviceID() {
		return ueDeviceID;
	}

	public void setUeDeviceID(String ueDeviceID) {
		this.ueDeviceID = ueDeviceID;
	}

	public String getGpid() {
		return gpid;
	}

	public void setGpid(String gpid) {
		this.gpid = gpid;
	}

	public String getDeviceID() {
		return DeviceID;
	}

	public void setDeviceID(String deviceID) {
		this.DeviceID = deviceID;
	}

	public String getIMEI() {
		return IMEI;
	}

	public String getApps() {
		return Apps;
	}

	public String getNetType() {
		return NetType;
	}

	public String getMAC() {
		return MAC;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getFbuserId() {
		return fbuserId;
	}
	
	public String getFbuserName() {
		return fbuserName;
	}

	public void setFbuserName(String fbuserName) {
		this.fbuserName = fbuserName;
	}

	public String getPtcode() {
		return Ptcode;
	}

	public String getAdvertiser() {
		return Advertiser;
	}

	public String getPublishPlatform() {
		return PublishPlatform;
	}

	public void setFbuserId(String fbuserId) {
		this.fbuserId = fbuserId;
	}

	public int getFirstRunFlag() {
		return firstRunFlag;
	}

	public void setFirstRunFlag(int firstRunFlag) {
		this.firstRunFlag = firstRunFlag;
	}

	public int getDeeplinkFlag() {
		return deeplinkFlag;
	}

	public void setDeeplinkFlag(int deeplinkFlag) {
		this.deeplinkFlag = deeplinkFlag;
	}

	public String getBINDING_USER() {
		return BINDING_USER;
	}

	public String getLOGIN_ACCOUNT() {
		return LOGIN_ACCOUNT;
	}
	/**
	 * Assigns deeplinkFlag, the same field as setDeeplinkFlag; no separate deeplink type is
	 * stored.
	 */
	public void setDeeplinkType(int deeplinkType) {
		this.deeplinkFlag = deeplinkType;
	}

	public void setBINDING_USER(String bINDING_USER) {
		BINDING_USER = bINDING_USER;
	}

	public void setLOGIN_ACCOUNT(String lOGIN_ACCOUNT) {
		LOGIN_ACCOUNT = lOGIN_ACCOUNT;
	}
	
	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	/**
	 * 更新用户信息
	 * @param dataObject 用户信息
	 */
	public void updateUserProfile(JSONObject dataObject)throws RuntimeException {
		
		if(dataObject.optString("ID")==null||dataObject.optString("LOGIN_ACCOUNT")==null||dataObject.optString("IS_BINDING")==null||dataObject.optString("TIMESTAMP")==null){
			throw new RuntimeException("updateUserProfile:important params is null");
		}
		System.out.println("---------------------------dataObject:" + dataObject);
		// optString yields an empty string for a missing key, so an absent ID, EMAIL or TIMESTAMP
		// is stored as "".
		setUserId(dataObject.optString("ID"));
		setUserEmail(dataObject.optString("EMAIL"));
		setTimeStamp(dataObject.optString("TIMESTAMP"));
		
		/*
		 * 绑定之后以绑定账号来显示
		 */
		setBINDING_USER(dataObject.optString("BINDING_USER"));
		// Both account names are stored before the branch so that userName can be picked from
		// them.
		setLOGIN_ACCOUNT(dataObject.optString("LOGIN_ACCOUNT"));
		// IS_BINDING 1 marks the account bound and shows the bound name; any other value,
		// including a missing key, which optInt reads as 0, shows LOGIN_ACCOUNT instead.
		if (dataObject.optInt("IS_BINDING") == 1) {
			setBind(true);
			setUserName(getBINDING_USER());
		}else{
			setUserName(getLOGIN_ACCOUNT());
			// In the unbound branch, USER_TYPE 0, which a missing key also gives, still sets
			// isBind true. Example: IS_BINDING 0 and USER_TYPE 2 give userName = LOGIN_ACCOUNT and
			// isBind false.
			if(dataObject.optInt("USER_TYPE") == 0){
				setBind(true);
			}else{
				setBind(false);
			}
		}
	}

}
