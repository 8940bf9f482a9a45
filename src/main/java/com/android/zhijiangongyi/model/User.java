/*
 * Holds one user's profile. Ids and contact details are Strings, the balance is a double, and
 * counters and flags are ints. UserApproveActivity reads state. AddIntegral is the only method
 * that changes a value relative to its old value.
 */
package com.android.zhijiangongyi.model;

public class User {

	private String userid;
	private String phone;
	private String usernick;
	private String name;
	private String headpic;
	private String address;
	private String procity;
	private double usermoney;
	private int integral;
	/**
	 * UserApproveActivity uses this as an index into util_approve_states and falls back to entry 0
	 * when the index is out of range.
	 */
	private int state;
	private int push;
	private int read;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUsernick() {
		return usernick;
	}

	public void setUsernick(String usernick) {
		this.usernick = usernick;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadpic() {
		return headpic;
	}

	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getProcity() {
		return procity;
	}

	public void setProcity(String procity) {
		this.procity = procity;
	}

	public double getUsermoney() {
		return usermoney;
	}

	public void setUsermoney(double usermoney) {
		this.usermoney = usermoney;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getPush() {
		return push;
	}

	public void setPush(int push) {
		this.push = push;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	/**
	 * Adds n to integral with no bounds check. A negative n subtracts, so 100 with n = -30 gives
	 * 70.
	 */
	public void AddIntegral(int n) {
		integral += n;
	}

}
