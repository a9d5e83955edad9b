// Stand-in for Tencent YSDK's sign-in listener.
package com.tencent.ysdk.module.user;

public interface UserListener {
    void OnLoginNotify(UserLoginRet ret);

    void OnWakeupNotify(WakeupRet wakeupRet);

    void OnRelationNotify(UserRelationRet relationRet);
}
