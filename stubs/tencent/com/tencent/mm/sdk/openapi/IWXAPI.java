// Stand-in for the Tencent WeChat SDK's IWXAPI (billing): the app only registers with it.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);
}
