// Stand-in for the ShareSDK sign-in and share service (plain local stand-in): only the members this app calls.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
