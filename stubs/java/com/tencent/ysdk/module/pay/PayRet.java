// Stand-in for Tencent YSDK's billing answer.
package com.tencent.ysdk.module.pay;

public class PayRet {
    public int ret;
    public int payState;
    public int flag;
}
