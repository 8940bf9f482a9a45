/*
 * Holds one active's list data: image, name, description, id, an integer class and a state, each
 * read and written through plain getters and setters.
 */
package com.android.zhijiangongyi.model;

public class ActiveItermBean {

	
	private String activeImg;
	private String activeName;
	private String activedesc;
	private String activeid;
	private int activeClass;
	
	/**
	 * Only state has a non-zero default, so getState returns -1 until setState is called.
	 */
	private int state=-1;

	public int getActiveClass() {
		return activeClass;
	}

	public void setActiveClass(int activeClass) {
		this.activeClass = activeClass;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getActiveid() {
		return activeid;
	}

	public void setActiveid(String activeid) {
		this.activeid = activeid;
	}

	public String getActiveImg() {
		return activeImg;
	}

	public void setActiveImg(String activeImg) {
		this.activeImg = activeImg;
	}

	public String getActiveName() {
		return activeName;
	}

	public void setActiveName(String activeName) {
		this.activeName = activeName;
	}

	public String getActivedesc() {
		return activedesc;
	}

	public void setActivedesc(String activedesc) {
		this.activedesc = activedesc;
	}
	
	
	
}
