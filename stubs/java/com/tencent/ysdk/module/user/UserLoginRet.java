// Stand-in for Tencent YSDK's login record.
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public String open_id = "";
    public int flag = -1;
    public String msg = "";
    public String pf = "";
}
