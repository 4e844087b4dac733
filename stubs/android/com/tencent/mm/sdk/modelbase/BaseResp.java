/* Stand-in for the WeChat SDK (a payment service, not rebuilt): the WeChat app's answer. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;

	public abstract int getType();
}
