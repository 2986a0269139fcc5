// Stand-in for the WeChat (微信) open SDK pay request, which no package registry serves.
// Only the fields the app sets.
package com.tencent.mm.sdk.modelpay;

public class PayReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
