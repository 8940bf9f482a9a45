/*
 * Plain holder for one message: an int id, a type, a title, content and a creation time.
 */
package com.android.zhijiangongyi.model;

public class MessageBean {

	/**
	 * MessageListingAdapter treats id -1 as its pinned notice row and sends ids to its delete
	 * callback as text.
	 */
	private int id;
	private int type;
	private String title;
	private String content;
	private String creatTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}

}
