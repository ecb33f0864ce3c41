/*
 * Holds one personal message as text fields with accessors. parentType and parentId form a pair,
 * as in CommentVO, naming the owning item's type and id, and readFlag is a text mark set only
 * through its setter.
 */
package com.brivivel.myhome.vo;

import java.io.Serializable;

/**
 * 个人消息条目。
 */
public class MessageVO implements Serializable {
	private String id;
	private String type;
	private String groupId;
	private String userId;
	private String createTime;
	// 消息内容
	private String message;
	/**
	 * Set parentId together with parentType; one without the other does not identify the owning
	 * item.
	 */
	private String parentId;
	private String parentType;
	// 已读标记
	private String readFlag;
	private String state;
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

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getParentType() {
		return parentType;
	}

	public void setParentType(String parentType) {
		this.parentType = parentType;
	}

	/**
	 * The flag is text; after a message is read, the new value must be written back with
	 * setReadFlag, since nothing here changes it.
	 */
	public String getReadFlag() {
		return readFlag;
	}

	public void setReadFlag(String readFlag) {
		this.readFlag = readFlag;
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
