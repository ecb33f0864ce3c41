/*
 * Holds one post for list and detail screens as text fields with plain accessors. Besides the post
 * itself, it carries the author's icon and nickname, counts, and the limitedPerson, enrollPerson
 * and act-named fields, all of which stay null until set.
 */
package com.brivivel.myhome.vo;

import java.io.Serializable;

/**
 * 帖子条目；列表和详情共用。类型 11 的帖子指向一个活动（parentId）。
 */
public class NoteVO implements Serializable {
	private String id;
	private String type;
	/**
	 * parentId refers to an activity only when type is 11; for other types nothing in this class
	 * gives it a meaning.
	 */
	private String parentId;
	private String groupId;
	private String userId;
	private String content;
	// 图片地址，多张以 ; 分隔
	private String imageUrl;
	private String createTime;
	/**
	 * lastestTime keeps this spelling in the field and its accessors, so anything that maps by
	 * name must use lastestTime.
	 */
	private String lastestTime;
	/**
	 * commentNum and praiseNum are counts held as text; parse them before adding, because "12"
	 * plus one by concatenation gives "121".
	 */
	private String commentNum;
	private String praiseNum;
	private String state;
	private String bid;
	/**
	 * limitedPerson and enrollPerson must both be parsed before comparing, since as text "9" sorts
	 * after "10".
	 */
	private String limitedPerson;
	private String enrollPerson;
	private String userIcon;
	private String userNickname;
	/**
	 * isPraise is a text flag, compared with the server's exact value rather than used as a
	 * boolean.
	 */
	private String isPraise;
	private String actPlace;
	private String actTime;
	/**
	 * Act_Title breaks the lower-camel pattern; its accessors are getAct_Title and setAct_Title,
	 * and any name-based mapping must match this exact spelling.
	 */
	private String Act_Title;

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

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getLastestTime() {
		return lastestTime;
	}

	public void setLastestTime(String lastestTime) {
		this.lastestTime = lastestTime;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public String getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(String praiseNum) {
		this.praiseNum = praiseNum;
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

	public String getLimitedPerson() {
		return limitedPerson;
	}

	public void setLimitedPerson(String limitedPerson) {
		this.limitedPerson = limitedPerson;
	}

	public String getEnrollPerson() {
		return enrollPerson;
	}

	public void setEnrollPerson(String enrollPerson) {
		this.enrollPerson = enrollPerson;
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

	public String getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(String isPraise) {
		this.isPraise = isPraise;
	}

	public String getActPlace() {
		return actPlace;
	}

	public void setActPlace(String actPlace) {
		this.actPlace = actPlace;
	}

	public String getActTime() {
		return actTime;
	}

	public void setActTime(String actTime) {
		this.actTime = actTime;
	}

	public String getAct_Title() {
		return Act_Title;
	}

	public void setAct_Title(String Act_Title) {
		this.Act_Title = Act_Title;
	}
}
