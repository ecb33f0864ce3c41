/*
 * Holds one points record as text fields with plain accessors and no checks; total, rank and
 * lastTime stay strings, so any sum or ordering needs parsing first.
 */
package com.brivivel.myhome.vo;

import java.io.Serializable;

/**
 * 积分记录条目。
 */
public class PointVO implements Serializable {
	private String id;
	private String type;
	private String userId;
	// 分值
	private String total;
	private String detail;
	private String lastTime;
	/**
	 * rank is text, so ordering records by it as strings puts "10" before "2"; parse it to get
	 * numeric order.
	 */
	private String rank;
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

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Adding records means parsing each total first; for example, "5" and "10" give 15.
	 */
	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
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
