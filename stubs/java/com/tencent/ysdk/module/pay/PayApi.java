// Stand-in for Tencent YSDK billing: no payment can be made here, so every purchase is
// answered as not paid. Only a test's own call to answerNextPurchase changes the next answer.
package com.tencent.ysdk.module.pay;

import android.util.Log;

public class PayApi {
    private static final PayApi instance = new PayApi();
    private PayRet nextAnswer;

    public static PayApi getInstance() {
        return instance;
    }

    /** For tests only: the answer that the next purchase gets. */
    public void answerNextPurchase(PayRet ret) {
        nextAnswer = ret;
    }

    public void buyGoods(PayBuyGoodsPara para, PayListener listener) {
        Log.i("YSDK", "buyGoods " + para.prodcutId + " (" + para.resData.length + " bytes of picture)");
        PayRet ret = nextAnswer;
        nextAnswer = null;
        if (ret == null) {
            ret = new PayRet();
            ret.ret = 0;
            ret.payState = 1;
        }
        listener.OnPayNotify(ret);
    }
}
