// Stand-in for Tencent YSDK's sign-in entry point: no Tencent service is reached. A guest login
// makes a login record on this device and hands it to the registered user listener.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.UUID;

public class YSDKApi {
    private static final String TAG = "YSDK";
    private static UserListener userListener;
    private static ePlatform platform;
    private static UserLoginRet record;

    public static void onCreate(Activity activity) {
        Log.i(TAG, "onCreate");
    }

    public static void handleIntent(Intent intent) {
        Log.i(TAG, "handleIntent " + intent);
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
    }

    /**
     * Answers at once on the calling thread without any network, and later logins reuse the first
     * open_id. The Tencent YSDK signs in through Tencent's service and notifies the listener
     * afterwards.
     */
    public static void login(ePlatform loginPlatform) {
        UserLoginRet ret = new UserLoginRet();
        ret.open_id = record != null ? record.open_id : UUID.randomUUID().toString().replace("-", "");
        ret.flag = 0;
        ret.msg = "login " + loginPlatform;
        ret.pf = loginPlatform.name().toLowerCase();
        platform = loginPlatform;
        record = ret;
        if (userListener != null) {
            userListener.OnLoginNotify(ret);
        }
    }

    public static int getLoginRecord(UserLoginRet ret) {
        if (record == null) {
            return -1;
        }
        ret.open_id = record.open_id;
        ret.flag = record.flag;
        ret.msg = record.msg;
        ret.pf = record.pf;
        return platform.ordinal();
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onRestart(Activity activity) {
        Log.i(TAG, "onRestart");
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }
}
