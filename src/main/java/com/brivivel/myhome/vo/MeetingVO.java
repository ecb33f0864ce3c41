/*
 * Holds one topic with its author, counts and the current user's follow mark, all as text with
 * plain accessors. Nothing links follow to followStr, so each must be set on its own when the
 * count changes.
 */
package com.brivivel.myhome.vo;

import java.io.Serializable;

/**
 * 话题（议事）条目。
 */
public class MeetingVO implements Serializable {
	private String id;
	private String type;
	private String groupId;
	private String userId;
	private String createTime;
	private String content;
	// 关注（支持）人数
	private String follow;
	/**
	 * followStr is a separate string from follow; setting one leaves the other unchanged.
	 */
	private String followStr;
	/**
	 * commentNum is a count held as text; parse it before adding, because "9" plus one by
	 * concatenation gives "91".
	 */
	private String commentNum;
	private String state;
	// 当前用户的关注标记
	private String followFlag;
	private String bid;
	private String userIcon;
	private String userNickname;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFollow() {
		return follow;
	}

	public void setFollow(String follow) {
		this.follow = follow;
	}

	public String getFollowStr() {
		return followStr;
	}

	public void setFollowStr(String followStr) {
		this.followStr = followStr;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * The mark is text, so a check compares it with the server's exact value; after the mark
	 * changes, follow must be updated separately to keep the count consistent.
	 */
	public String getFollowFlag() {
		return followFlag;
	}

	public void setFollowFlag(String followFlag) {
		this.followFlag = followFlag;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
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
}
