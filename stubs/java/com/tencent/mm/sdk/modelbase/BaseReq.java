// Stand-in for the WeChat SDK's request base (sign-in, share and billing stand-in): the common
// type of the requests IWXAPI.sendReq accepts.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
