/*
 * Holds one comment as plain text fields with matching accessors and no logic of its own. Counts
 * and flags are strings, so callers must parse them or compare them as text. Nothing here checks
 * that parentType and parentId agree.
 */
package com.brivivel.myhome.vo;

import java.io.Serializable;

/**
 * 评论条目；各值都以服务器返回的文本保存。
 */
public class CommentVO implements Serializable {
	private String id;
	// 所属类型
	private String parentType;
	// 所属对象编号
	private String parentId;
	// 评论人
	private String reviewUserId;
	// 被回复人
	private String replyUserId;
	/**
	 * content and imageUrl are stored exactly as given; nothing in this class trims, escapes or
	 * splits them.
	 */
	private String content;
	private String imageUrl;
	/**
	 * createTime keeps the received text, so sorting comments by it gives time order only when the
	 * text format itself sorts in time order.
	 */
	private String createTime;
	private String state;
	// 评论人头像
	private String userIcon;
	// 评论人昵称
	private String userNickname;
	// 点赞数
	private String praiseNum;
	private String bid;
	// 当前用户是否已点赞
	private String isPraise;
	// 被回复人昵称
	private String replyUserNickname;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentType() {
		return parentType;
	}

	public void setParentType(String parentType) {
		this.parentType = parentType;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getReviewUserId() {
		return reviewUserId;
	}

	public void setReviewUserId(String reviewUserId) {
		this.reviewUserId = reviewUserId;
	}

	public String getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserId(String replyUserId) {
		this.replyUserId = replyUserId;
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

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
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

	public String getPraiseNum() {
		return praiseNum;
	}

	/**
	 * Replaces the count text as a whole. Raising it by one means parsing, adding and writing
	 * back, so "4" becomes "5"; joining strings would give "41" instead.
	 */
	public void setPraiseNum(String praiseNum) {
		this.praiseNum = praiseNum;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	/**
	 * Returns the flag as text, so a check must compare it with the exact string the server sends
	 * rather than treat it as a boolean.
	 */
	public String getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(String isPraise) {
		this.isPraise = isPraise;
	}

	public String getReplyUserNickname() {
		return replyUserNickname;
	}

	public void setReplyUserNickname(String replyUserNickname) {
		this.replyUserNickname = replyUserNickname;
	}
}
