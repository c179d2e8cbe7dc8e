// Stand-in for the WeChat SDK: the login (auth) request.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendAuth {

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}
}
