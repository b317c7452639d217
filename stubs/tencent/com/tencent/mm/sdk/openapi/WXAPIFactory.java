// Stand-in for the Tencent WeChat SDK's WXAPIFactory (billing). The IWXAPI it makes pays nothing:
// there is no WeChat, so registerApp answers false.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return false;
			}
		};
	}
}
