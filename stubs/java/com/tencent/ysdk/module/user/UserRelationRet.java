// Stand-in for Tencent YSDK's relation answer; the stand-in never sends one.
package com.tencent.ysdk.module.user;

public class UserRelationRet {
}
