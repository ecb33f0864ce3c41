/*
 * Holds one sign-up for an activity as text fields with accessors only; activityId ties it to its
 * activity, and person is a head count kept as a string.
 */
package com.brivivel.myhome.vo;

import java.io.Serializable;

/**
 * 活动报名条目。
 */
public class EnrollVO implements Serializable {
	private String id;
	/**
	 * activityId must match the id of the activity this sign-up belongs to; nothing here checks
	 * that.
	 */
	private String activityId;
	private String userId;
	// 报名人姓名
	private String userName;
	private String createTime;
	/**
	 * phone is stored as typed text, with no format check.
	 */
	private String phone;
	// 报名人数
	private String person;
	private String imageUrl;
	private String state;
	private String bid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * The head count is text, so summing sign-ups means parsing each value first. For example, "2"
	 * and "3" give 5, while joining the strings would give "23".
	 */
	public String getPerson() {
		return person;
	}

	public void setPerson(String person) {
		this.person = person;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}
}
