/*
 * Plain holder for one order: the order id, goods name and image, creation time, money and score.
 */
package com.android.zhijiangongyi.model;

public class OrderBean {

	private String orderid;
	private String goodsName;
	private String goodsImg;
	private String creatTime;
	/**
	 * Money and score are both Strings, unlike the numeric money and count fields of
	 * ProductItermBean and User, so they must be parsed before any arithmetic.
	 */
	private String money;
	private String score;

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsImg() {
		return goodsImg;
	}

	public void setGoodsImg(String goodsImg) {
		this.goodsImg = goodsImg;
	}

	public String getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

}
