// Stand-in for the WeChat SDK: the message a share request carries.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	/**
	 * Empty here, whereas in the SDK a media object also serializes itself and checks its
	 * arguments.
	 */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;
}
