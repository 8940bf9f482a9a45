/*
 * Holds one switching image: the flashImg string and the integer productid it is paired with.
 */
package com.android.zhijiangongyi.model;

public class SwitchImageBean {

	
	private String flashImg;
	
	private int productid;

	public String getFlashImg() {
		return flashImg;
	}

	public void setFlashImg(String flashImg) {
		this.flashImg = flashImg;
	}

	public int getProductid() {
		return productid;
	}

	public void setProductid(int productid) {
		this.productid = productid;
	}
	
	
}
