/*
 * Plain holder for one project: its id, title, description and image, two money amounts, a count
 * and a state.
 */
package com.android.zhijiangongyi.model;

public class ProductItermBean {

	/**
	 * A String id. ProjectItermIndexAdapter saves it under "projectID" in shared preferences when
	 * the row is tapped.
	 */
	private String productid;
	private String productTitle;
	private String productdesc;
	/**
	 * Passed to Common.displayImage, so it may be an http(s) URL or a local file path. A blank
	 * value shows no picture.
	 */
	private String productImg;
	/**
	 * Money values are doubles and so carry binary rounding. Common.round gives two decimals where
	 * that is needed.
	 */
	private double money;
	private double productMoney;
	private int count;
	private int state;

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public String getProductTitle() {
		return productTitle;
	}

	public void setProductTitle(String productTitle) {
		this.productTitle = productTitle;
	}

	public String getProductdesc() {
		return productdesc;
	}

	public void setProductdesc(String productdesc) {
		this.productdesc = productdesc;
	}

	public String getProductImg() {
		return productImg;
	}

	public void setProductImg(String productImg) {
		this.productImg = productImg;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public double getProductMoney() {
		return productMoney;
	}

	public void setProductMoney(double productMoney) {
		this.productMoney = productMoney;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

}
