/*
 * Holds one merchant as text fields with accessors only; logo is a single address while images is
 * a ';'-joined list, so the two are read differently.
 */
package com.brivivel.myhome.vo;

import java.io.Serializable;

/**
 * 商家条目。
 */
public class SellerVO implements Serializable {
	private String id;
	private String groupId;
	private String name;
	private String description;
	/**
	 * logo is one address used as it is; unlike images, it needs no splitting.
	 */
	private String logo;
	private String createTime;
	// 图片地址，多张以 ; 分隔
	private String images;
	private String state;
	private String bid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * Split the returned text on ";" to get single addresses. An empty string still splits into
	 * one empty element, so test for emptiness first.
	 */
	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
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
