// Stand-in for the ShareSDK sign-in and share service (plain local stand-in): only the members this app calls.
package cn.sharesdk.tencent.qq;

public class QQ {
	public static final String NAME = "QQ";
}
