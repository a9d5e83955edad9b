/*
 * Receives YSDK login, crash-report and payment callbacks, and passes payment outcomes to the game
 * activity. Every instance shares the static context, which each constructor overwrites, so
 * results reach the Lasthero that created the latest instance. Login results are only logged, and
 * the crash hooks return null, adding no message or data.
 */
package com.velmeza.lasthero;

import android.app.Activity;
import android.util.Log;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

public class YSDKCallback implements UserListener, BuglyListener, PayListener {

    public static Lasthero context;

    /**
     * The cast requires the given activity to be a Lasthero.
     */
    public YSDKCallback(Activity activity) {
        context = (Lasthero) activity;
    }
    

    /**
     * 登录回调
     */
    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        int platform = YSDKApi.getLoginRecord(ret);
        String openid = ret.open_id;
        int flag = ret.flag;
        String msg = ret.msg;
        String pf = ret.pf;
        Log.v("info2","platform:" +platform);
        Log.v("info2","openid:" +openid);
        Log.v("info2","flag:" +flag);
        Log.v("info2","msg"+msg);
        Log.v("info2","pf:"+pf);
    }

    @Override
    public void OnWakeupNotify(WakeupRet wakeupRet) {
    }
    
    @Override
    public void OnRelationNotify(UserRelationRet relationRet) {
    }

    @Override
    public String OnCrashExtMessageNotify() {
        return null;
    }

    @Override
    public byte[] OnCrashExtDataNotify() {
        return null;
    }
    
    @Override
    public void OnPayNotify(PayRet ret) {
   	
        // Only ret 0 with payState 0 reports success. payState -1, 1 and 2 report failure, and any
        // other payState sends no reply to Lua.
        if (ret.ret == 0) {
            switch (ret.payState) {
                case -1:
                    context.buyed(false);
                    break;
                case 0:
                    context.buyed(true);
                    break;
                case 1:
                    context.buyed(false);
                    break;
                case 2:
                    context.buyed(false);
                    break;
                default:
                    break;
            }
        } else {
            // Every nonzero ret reports failure. flag 3100 also starts a fresh guest login after
            // the failure is reported.
            switch (ret.flag) {
                case 3100:
                    // 重新登录
                    context.buyed(false);
                    YSDKApi.login(ePlatform.Guest);
                    break;
                case 4001:
                    context.buyed(false);
                    break;
                case 4002:
                    context.buyed(false);
                    break;
                default:
                    context.buyed(false);
                    break;
            }
        }
    }
}
