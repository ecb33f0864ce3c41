/*
 * Holds one month of a property bill as three text values set and read through plain accessors;
 * totalSum stays a string, so any sum or comparison must parse it first.
 */
package com.brivivel.myhome.vo;

import java.io.Serializable;

/**
 * 物业账单的一个月份条目。
 */
public class BillVO implements Serializable {
	// 月份
	private String month;
	// 金额合计
	private String totalSum;
	// 缴费状态
	private String status;

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getTotalSum() {
		return totalSum;
	}

	public void setTotalSum(String totalSum) {
		this.totalSum = totalSum;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
