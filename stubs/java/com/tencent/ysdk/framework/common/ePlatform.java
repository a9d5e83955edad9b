// Stand-in for Tencent YSDK's sign-in platforms: only the guest platform is used.
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    Guest
}
