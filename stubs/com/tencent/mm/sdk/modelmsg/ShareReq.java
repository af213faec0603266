package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK (an outside sign-in, share and pay service): a message to share with
 * a friend or to the friends circle: a text, an image, or a web page with an optional thumbnail.
 */
public class ShareReq extends BaseReq {
	/** To a friend's chat. */
	public static final int SCENE_SESSION = 0;
	/** To the friends circle. */
	public static final int SCENE_TIMELINE = 1;

	public int scene = SCENE_SESSION;
	public String text;
	public byte[] imageData;
	public String webpageUrl;
	public String title;
	public String description;
	public byte[] thumbData;
}
