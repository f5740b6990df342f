// Stand-in for the WeChat SDK's WXWebpageObject (share stand-in): the shared web page address.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

    public String webpageUrl;
}
