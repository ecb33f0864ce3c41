/*
 * Describes one activity for the list, detail and create screens as text fields with accessors
 * only. Times, limits and counts all stay strings, so any check of a deadline or of free places
 * needs the caller to parse them first.
 */
package com.brivivel.myhome.vo;

import java.io.Serializable;

/**
 * 活动条目；列表、详情和发起活动共用。
 */
public class FunVO implements Serializable {
	private String id;
	private String type;
	private String groupId;
	// 发起人
	private String userId;
	private String createTime;
	private String title;
	private String content;
	// 地点
	private String place;
	// 联系电话
	private String phoneNumber;
	/**
	 * startTime, endTime and endEnroll are plain strings; nothing here checks that the sign-up
	 * deadline comes before the start, or the start before the end.
	 */
	private String startTime;
	private String endTime;
	// 报名截止时间
	private String endEnroll;
	// 人数上限
	private String limitedPerson;
	// 图片地址，多张以 ; 分隔
	private String imageUrl;
	/**
	 * commentFlag is a text flag whose accepted values come from the server, not from this class.
	 */
	private String commentFlag;
	private String state;
	// 已报名人数
	private String enrollPerson;
	// 报名状态
	private String enrollState;
	// 当前用户是否已报名
	private String isEnroll;
	private String userIcon;
	private String userNickname;
	private String bid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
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

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getEndEnroll() {
		return endEnroll;
	}

	public void setEndEnroll(String endEnroll) {
		this.endEnroll = endEnroll;
	}

	/**
	 * Parse this and enrollPerson before comparing them. As text "9" sorts after "10", so a string
	 * test would report 9 sign-ups as over a limit of 10.
	 */
	public String getLimitedPerson() {
		return limitedPerson;
	}

	public void setLimitedPerson(String limitedPerson) {
		this.limitedPerson = limitedPerson;
	}

	/**
	 * Returns the raw ';'-joined list; split it on ";" to get single addresses. An empty string
	 * still splits into one empty element, so check for emptiness first.
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getCommentFlag() {
		return commentFlag;
	}

	public void setCommentFlag(String commentFlag) {
		this.commentFlag = commentFlag;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getEnrollPerson() {
		return enrollPerson;
	}

	public void setEnrollPerson(String enrollPerson) {
		this.enrollPerson = enrollPerson;
	}

	public String getEnrollState() {
		return enrollState;
	}

	public void setEnrollState(String enrollState) {
		this.enrollState = enrollState;
	}

	/**
	 * The flag is text, so tests must compare it with the server's exact string.
	 */
	public String getIsEnroll() {
		return isEnroll;
	}

	public void setIsEnroll(String isEnroll) {
		this.isEnroll = isEnroll;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getUserNickname() {
		return userNickname;
	}

	public void setUserNickname(String userNickname) {
		this.userNickname = userNickname;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}
}
