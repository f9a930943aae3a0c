/*
 * Groups payment-related server and Google Play billing calls. getThirdPayment stores whether
 * third-party payment is enabled in a preference. getUserBindStatus asks the server whether the
 * account is bound, records bound details in UserInformation, and reports to a BindCallback.
 * requestGoogleSkuDetail sets up an IabHelper with the configured Google key. Once setup succeeds,
 * getSkuDetail queries the given SKUs and returns one JSON entry per SKU as a map through
 * SDKCallback.
 */
package com.qualevel.gamesdk.function.billing;

import android.app.Activity;

import com.qualevel.gamesdk.callback.SDKCallback;
import com.qualevel.gamesdk.data.UserInformation;
import com.qualevel.gamesdk.function.AtlasGameSDK;
import com.qualevel.gamesdk.function.BussinessCallsUtils;
import com.qualevel.gamesdk.function.billing.gp.lib.IabHelper;
import com.qualevel.gamesdk.function.billing.gp.lib.IabResult;
import com.qualevel.gamesdk.function.billing.gp.lib.Inventory;
import com.qualevel.gamesdk.function.billing.gp.lib.SkuDetails;
import com.qualevel.gamesdk.net.NetUtil;
import com.qualevel.gamesdk.util.ApplicationPrefUtils;
import com.qualevel.gamesdk.util.CommonUtils;
import com.qualevel.gamesdk.util.LogHelper;
import com.qualevel.gamesdk.util.ResourceMan;
import com.qualevel.gamesdk.util.StringVerifyUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PurchaseManager {

    public static final String TAG = PurchaseManager.class.getSimpleName();
    public static final String OUT_ORDER_ID = "outOrderId";
    public static final String REMARK = "remark";
    public static final String ROLE_LEVEL = "roleLevel";
    public static final String PRODUCT_ID = "productId";
    /**
     * This key names the preference holding the third-party payment status, not a field in a
     * server response.
     */
    public static final String THIRDPARTPAYMENTKEY = "thirdPartPaymentStatus";
    public static final String ROLE_NAME = "roleName";
    public static final String ROLE_ID = "roleId";
    public static final String SERVER_ID = "serverId";
    public static final String UPGRADE_BILL = "upgradeBill";

    /**
     * The preference is overwritten on every successful reply, and any result other than 1 stores
     * false. On a transport error the previous stored value stays unchanged.
     */
    public static void getThirdPayment(final Activity activity, String roleLevel)
    {
        NetUtil.DataCallback<JSONObject> callback = new NetUtil.DataCallback<JSONObject>()
        {
            @Override
            public void callbackSuccess(JSONObject paramObject)
            {
                int code = paramObject.optInt("result");//获取返回码确认请求是否成功

                if (code == 1)
                {
                    ApplicationPrefUtils.setThridPayMentStatus(activity, THIRDPARTPAYMENTKEY, true);
                }
                else
                {
                    ApplicationPrefUtils.setThridPayMentStatus(activity, THIRDPARTPAYMENTKEY, false);
                }
            }

            @Override
            public void callbackError(String error)
            {
                LogHelper.i(TAG, "getThirdPayment error=" + error);
            }
        };

        BussinessCallsUtils.getInstance().doGetThirdPaymentStatus(activity, roleLevel, callback);
    }
    
    public static void getUserBindStatus(final Activity activity,final BindCallback callback)
    {
		// This map is created once per call and is used only for failure replies, where it carries
		// a single "msg" entry.
		final Map<String, String> callbackParams=new HashMap<String, String>();
    	BussinessCallsUtils.getUserBindStatus(activity, new NetUtil.DataCallback<JSONObject>()
    	{
    		
			@Override
			public void callbackSuccess(JSONObject paramObject) 
			{
				JSONObject data=paramObject.optJSONObject("data");
				if(null!=data){
					// optInt returns 0 when IS_BINDING is absent, so a missing field reaches
					// unBinded rather than the bound branch.
					int bindStatus=data.optInt("IS_BINDING");
					LogHelper.i(TAG, "upgradeAccount bindStatus:"+bindStatus);
					if(0==bindStatus)//未绑定
					{
						callback.unBinded() ;
					}else//已绑定帐号
					{
						UserInformation.getInstance().setBind(true);
						UserInformation.getInstance().setBINDING_USER(data.optString("BINDING_USER"));
						// A bound account reports result 1 with an empty map. The bound username
						// goes into UserInformation instead of the callback parameters.
						callback.onBinded(1,new HashMap<String, String>());
					}
				}else{
					
					LogHelper.i(TAG, "upgradeAccount 获取绑定状态异常:"+paramObject);
					String msg = activity.getResources().getString(ResourceMan.getStringId("network_error_notice"));
					callbackParams.put("msg",msg);
					// A reply without a "data" object is reported as failure 0 with the localized
					// network error text.
					callback.onBinded(0,callbackParams);
				}
			}

			@Override
			public void callbackError(String error) 
			{
				LogHelper.i(TAG, "upgradeAccount--callbackError paramObject:"+error);
				
				callbackParams.put("msg",error);
				callback.onBinded(0,callbackParams);
			}
    		
    	});
    }
    
    /**
     * Callers get exactly one of three outcomes: unBinded(), onBinded with 1 for bound, or
     * onBinded with 0 plus a "msg" entry on failure.
     */
    public interface BindCallback{
    	public void unBinded();
    	
    	public void onBinded(int result,Map<String, String> params);
    }

	public static void requestGoogleSkuDetail(final Activity activity,final List<String> skuList,final SDKCallback callback) {		
		String googleKey = AtlasGameSDK.reflectSDKConfigValue("GOOGLE_API_KEY");
		if(StringVerifyUtil.isEmpty(googleKey)) {
			LogHelper.e(TAG, "------getSkuDetail--------:"+"GOOGLE_API_KEY is null");
			// Code 10003 is returned both here and on billing setup failure, so callers cannot
			// tell the two apart.
			callback.onResult(10003, null);
			return;
		}
		final IabHelper mIabHelper = new IabHelper(activity, googleKey);
		mIabHelper.enableDebugLogging(true);
		mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			
			@Override
			public void onIabSetupFinished(IabResult result) {
				if(result.isFailure()) {
					LogHelper.d(TAG, "---onIabSetupFinished---"+result.getMessage());
					callback.onResult(10003, null);
				}else {
					// The same helper instance is reused for the query. The query runs only after
					// setup has succeeded.
					getSkuDetail(mIabHelper,skuList,callback);
				}
			}
		});
	}

	private static void getSkuDetail(final IabHelper iabHelper,final List<String> skuList, final SDKCallback callback) {
		try {
			iabHelper.queryInventoryAsync(true,skuList , null, new IabHelper.QueryInventoryFinishedListener() {
				
				@Override
				public void onQueryInventoryFinished(IabResult result, Inventory inv) {
					JSONObject json=new JSONObject();
					// Every requested SKU gets a key in the result. For example, if ["a","b"] is
					// queried and only "a" is found, the result is {"a": its details JSON, "b":
					// ""}.
					for(int i=0;i<skuList.size();i++) {
						try {
							String sku=skuList.get(i);
							// A failed query result or a null inventory marks every SKU as ""
							// rather than aborting the loop.
							if(result.isFailure()||inv==null||inv.getSkuDetails(sku)==null) {
								LogHelper.d(TAG, "---onQueryInventoryFinished---"+"sku="+sku+"result:"+result.getMessage());
								json.put(sku, "");
								continue;
							}
							SkuDetails skuDetails=inv.getSkuDetails(sku);
							json.put(sku, skuDetails.getJson());
						} catch (Exception e) {
							e.printStackTrace();
						} 
					}
					// Code 1 is sent even when the whole query failed. The map then holds only
					// empty values, and callers must check each entry.
					callback.onResult(1, CommonUtils.jsonString2Map(json.toString()));
				}
			});
		} catch (IabHelper.IabAsyncInProgressException e) {
			// If another async billing operation is in progress, the exception is only printed.
			// The callback is not invoked in that case.
			e.printStackTrace();
		}
	}

}
