/*
 * Holds one notice as text fields with accessors. It adds one derived value, the relative display
 * time, which is computed from createTime each time it is asked for.
 */
package com.brivivel.myhome.vo;

import com.brivivel.myhome.util.CommonUtils;

import java.io.Serializable;

/**
 * 公告条目。
 */
public class NoticeVO implements Serializable {
	private String id;
	private String type;
	private String groupId;
	private String creator;
	private String createTime;
	private String title;
	private String content;
	/**
	 * commentFlag is text whose values come from the server.
	 */
	private String commentFlag;
	private String state;
	private String bid;
	/**
	 * images holds the notice pictures as one string that is left unparsed here.
	 */
	private String images;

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

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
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

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	/**
	 * 列表中显示的时间，由 createTime 换算（如“刚刚”“5分钟前”）。
	 */
	public String getDisplayTime() {
		// Nothing is cached: each call reformats createTime against the current moment, so one
		// call can return a minutes-ago text and a later call a longer span. What a null or
		// unreadable createTime returns is decided by CommonUtils.formatDisplayTime.
		return CommonUtils.formatDisplayTime(createTime);
	}
}
