package com.qualevel.gamesdk.function.billing.gp.lib;

import android.os.Bundle;

/**
 * 请求执行结果的回调接口。
 */
public interface RequestCallback {
    /**
     * 返回某次请求的执行结果。
     * @param requestCode 请求码，用来区分不同的请求
     * @param result 请求的返回数据
     */
    void onResult(int requestCode, Bundle result);

}
