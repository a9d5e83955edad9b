// Stand-in for Tencent YSDK's wake-up answer; the stand-in never sends one.
package com.tencent.ysdk.module.user;

public class WakeupRet {
}
