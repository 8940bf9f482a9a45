/*
 * Plain holder for one donation record: its creation time, project title, amount and an integer
 * state, all read and written through getters and setters.
 */
package com.android.zhijiangongyi.model;

public class Donation {

	private String creatTime;
	private String productTitle;
	/**
	 * The amount is kept as a String, not a number, so any arithmetic has to parse it first.
	 */
	private String money;
	private int state;

	public String getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}

	public String getProductTitle() {
		return productTitle;
	}

	public void setProductTitle(String productTitle) {
		this.productTitle = productTitle;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

}
