/*
 * Reports an app start to Google Analytics and to the game server's installInfo endpoint. onCreate
 * sends one analytics screen hit, sets the shared UserInformation first-run flag from a stored
 * preference, then starts the server report. startGMTracker runs on a background thread. It
 * resolves and caches the advertising ID, signs the request, and posts it. Failed requests retry
 * up to three attempts in total. A server reply with result 1 stores the first-start flag, so
 * later launches report a first-run flag of 0.
 */
package com.qualevel.gamesdk.function.ad;

import android.app.Activity;
import android.os.Bundle;

import com.qualevel.gamesdk.constant.Constant;
import com.qualevel.gamesdk.data.HttpRequestEntity;
import com.qualevel.gamesdk.data.RequestModel;
import com.qualevel.gamesdk.data.UserInformation;
import com.qualevel.gamesdk.function.AtlasGameSDK;
import com.qualevel.gamesdk.net.DoRequestUtils;
import com.qualevel.gamesdk.net.NetUtil;
import com.qualevel.gamesdk.util.ApplicationPrefUtils;
import com.qualevel.gamesdk.util.CommonUtils;
import com.qualevel.gamesdk.util.StringVerifyUtil;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * SDK层面的跟踪，安装量跟踪
 * 激活量跟踪
 *
 */
public class SDKTrackerManager {

    private Activity mActivity;

    public SDKTrackerManager(Activity context) {
        mActivity = context;
    }

    public void onCreate() {


        //google analytics事件统计
        String googleAnalytics = AtlasGameSDK.reflectSDKConfigValue("GA_USER_ID");
        // Only the empty string skips analytics. A null value is not equal to "" and still enters
        // this branch.
        if (!"".equals(googleAnalytics))
        {
            GoogleAnalytics mAnalytics = GoogleAnalytics.getInstance(mActivity);

            mAnalytics.getLogger().setLogLevel(0);

            Tracker mTracker = mAnalytics.newTracker(googleAnalytics);
            mTracker.setScreenName(AtlasGameSDK.reflectSDKConfigValue("GAMECODE"));
            mTracker.send(new HitBuilders.AppViewBuilder().build());
        }

        //自定义安装激活量统计
        boolean isFirst = ApplicationPrefUtils.getFirstStartFlag(mActivity);
        // The stored flag is true only after the server has confirmed an install. Until then every
        // launch reports a first-run flag of 1, including relaunches after earlier failed reports.
        if (!isFirst)
        {
            UserInformation.getInstance().setFirstRunFlag(1);
        }
        else
        {
            UserInformation.getInstance().setFirstRunFlag(0);
        }
        startGMTracker(1);
    }


    private void startGMTracker(final int requestCount)
    {

        // requestCount counts attempts. Starting from 1, errors call this method with 2, then 3,
        // then 4. At 4 nothing runs, so at most three requests are sent.
        if (requestCount <= 3)
        {
            // A new cached thread pool is created for each attempt and is never shut down here.
            ExecutorService exec = Executors.newCachedThreadPool();
            exec.execute(new Runnable() {

                @Override
                public void run() {

                    String timeStamp = CommonUtils.getSystemTimeMillis();
                    String gpid = ApplicationPrefUtils.getGoogleAdveriseId(mActivity);

                    // The advertising ID is looked up only when the cached preference is empty.
                    // The result is written back, so later runs reuse it without another lookup.
                    if (StringVerifyUtil.isEmpty(gpid))
                    {
                        gpid = CommonUtils.getGoogleAdvertisingId(mActivity);
                        ApplicationPrefUtils.setGoogleAdveriseId(mActivity, gpid);
                    }

                    UserInformation.getInstance().setGpid(gpid);

                    String secretKey = AtlasGameSDK.reflectSDKConfigValue("SECRETKEY");
                    String gameId = AtlasGameSDK.reflectSDKConfigValue("PRODUCTID");
                    String gameCode = AtlasGameSDK.reflectSDKConfigValue("GAMECODE");
                    // The signature is the MD5 of gameId, gameCode, timeStamp and secretKey
                    // concatenated in that order. The secret key itself is not among the sent
                    // parameters.
                    String sign = CommonUtils.getMd5EncryptionStr(gameId + gameCode + timeStamp + secretKey);

                    Bundle params = new Bundle();
                    params.putString("gameId", gameId);
                    params.putString("timeStamp", timeStamp);
                    params.putString("gameCode", gameCode);
                    params.putString("sign", sign);

                    HttpRequestEntity httpRequestEntity = new HttpRequestEntity(params);

                    NetUtil.DataCallback<JSONObject> mSendCallback = new NetUtil.DataCallback<JSONObject>() {
                        @Override
                        public void callbackError(String error) {
                            // Each error schedules a fresh attempt with a new timestamp and
                            // signature on a new executor.
                            startGMTracker(requestCount + 1);
                        }

                        @Override
                        public void callbackSuccess(JSONObject paramObject) {
                            int retValue = paramObject.optInt("result");
                            // Any other result is ignored with no retry. Only transport errors
                            // reach callbackError and trigger another attempt.
                            if (retValue == 1)
                            {
                                ApplicationPrefUtils.setFirstStartFlag(mActivity, true);
                            }
                        }
                    };

                    DoRequestUtils.doRequest(mActivity, mSendCallback, new RequestModel(Constant.PHP_SERVER_URL + "installInfo", mActivity, httpRequestEntity), false);
                }
            });
        }
    }
}
