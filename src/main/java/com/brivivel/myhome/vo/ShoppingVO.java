/*
 * Holds one featured product as text fields with accessors only. price, discount, points and
 * buyPeople are numbers kept as strings. mainImage is held apart from the ';'-joined images list,
 * and nothing here keeps the two in step.
 */
package com.brivivel.myhome.vo;

import java.io.Serializable;

/**
 * 精选商品条目。
 */
public class ShoppingVO implements Serializable {
	private String id;
	private String groupId;
	private String name;
	private String description;
	private String address;
	/**
	 * price and discount are text, so parse them before any arithmetic; use a decimal type when
	 * cents matter, because a binary double cannot hold most cent values exactly.
	 */
	private String price;
	// 兑换所需积分
	private String points;
	private String discount;
	private String createTime;
	/**
	 * startTime and endTime are plain strings; nothing here checks their order or whether the
	 * offer is current.
	 */
	private String startTime;
	private String endTime;
	// 图片地址，多张以 ; 分隔
	private String images;
	private String state;
	// 已购买人数
	private String buyPeople;
	private String bid;
	private String mainImage;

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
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

	/**
	 * Split on ";" to get single addresses; an empty string gives one empty element, so check for
	 * emptiness first.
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

	/**
	 * The count is text; parse it before adding, because "9" plus one by concatenation gives "91".
	 */
	public String getBuyPeople() {
		return buyPeople;
	}

	public void setBuyPeople(String buyPeople) {
		this.buyPeople = buyPeople;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getMainImage() {
		return mainImage;
	}

	public void setMainImage(String mainImage) {
		this.mainImage = mainImage;
	}
}
