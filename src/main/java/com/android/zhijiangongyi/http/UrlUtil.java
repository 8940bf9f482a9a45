/*
 * Holds the server endpoint URLs as public static strings, each built by appending a path segment
 * with a trailing slash to baseUrl. They are computed once, when the class initializes, from a
 * base that can be overridden through a system property. MyhttpUtil compares incoming URLs to some
 * of them with equals, so callers must pass these exact strings.
 */
package com.android.zhijiangongyi.http;

public class UrlUtil {
	public static String base = System.getProperty("zhijiangongyi.base", "http://app.example");
	public static String baseUrl = base + "/Json/";
	public static String login = baseUrl + "login/";//登录
	public static String register = baseUrl + "register/";//注册
	public static String reset = baseUrl + "getpwd/";//忘记密码
	public static String getMessage = baseUrl + "message/";//得到消息
	public static String delMessage = baseUrl + "messagedel/";//删除消息
	public static String urgent = baseUrl + "urgent/";//告急者详列
	public static String offer = baseUrl + "offer/";//提供者详列
	public static String editpwd = baseUrl + "editpwd/";//修改密码
	public static String mylaunch = baseUrl + "mylaunch/";
	public static String join = baseUrl + "join/";//参活人列表
	public static String order = baseUrl + "order/";//订单列表
	public static String about = baseUrl + "about/";//我们
	public static String advice = baseUrl + "advice/";//建议
	public static String isbound = baseUrl + "isbound/";
	public static String useredit = baseUrl + "useredit/";//用户信息编辑
	public static String index = baseUrl + "index/";//首页
	public static String product = baseUrl + "product/";//商品列表
	/**
	 * One of the three URLs whose loading indicator MyhttpUtil hides after a one-second delay
	 * instead of at once.
	 */
	public static String productinfo = baseUrl + "productinfo/";
	public static String watchvideo = baseUrl + "watchvideo/";//眼睛--看视频
	public static String dynamic = baseUrl + "dynamic/";//一线--动态
	public static String active = baseUrl + "active/";//活动
	public static String goods = baseUrl + "goods/";//立即支持
	public static String agree = baseUrl + "agree/";//协议
	public static String rule = baseUrl + "rule/";//规则
	/**
	 * Also matched by MyhttpUtil for the delayed indicator close.
	 */
	public static String activeinfo = baseUrl + "activeinfo/";//活动详情
	public static String productadd = baseUrl + "productadd/";//提供商品
	public static String activeadd = baseUrl + "activeadd/";//提供活动
	public static String buy = baseUrl + "buy/";//购买
	/**
	 * The third URL matched by MyhttpUtil for the delayed indicator close.
	 */
	public static String goodsinfo = baseUrl + "goodsinfo/";
	public static String productSearch = baseUrl + "productSearch/";
	public static String activeSearch = baseUrl + "activeSearch/";
	public static String verify = baseUrl + "verify/";
	public static String getVerify = baseUrl + "getverify/";
	public static String lovecount = baseUrl + "lovecount/";
	public static String evaluationlist = baseUrl + "evaluationlist/";
	public static String push = baseUrl + "push/";
	public static String bound = baseUrl + "bound/";//绑定
	public static String logistics = baseUrl + "logistics/";//物流信息
	public static String activejoin = baseUrl + "activejoin/";//立即参与
	public static String evaluation = baseUrl + "evaluation/";//点赞
	public static String boundmail = baseUrl + "boundmail/";//绑定邮寄地址
	public static String giftmoney = baseUrl + "giftmoney/";
	public static String joinactive = baseUrl + "joinactive/";
	public static String scoreList = baseUrl + "scoreList/";//历史成绩
	public static String userinfo = baseUrl + "userinfo/";//空间
	
}
