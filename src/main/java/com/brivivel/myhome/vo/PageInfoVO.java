/*
 * Holds paging data as text fields with accessors only. To decide whether more pages exist, parse
 * currentPage and totalPage and compare the numbers, since as text "9" sorts after "10".
 */
package com.brivivel.myhome.vo;

import java.io.Serializable;

/**
 * 分页信息；各值都以服务器返回的文本保存。
 */
public class PageInfoVO implements Serializable {
	// 每页条数
	private String pageNum;
	private String currentPage;
	/**
	 * totalCount is kept as received; nothing here checks it against pageNum and totalPage.
	 */
	private String totalCount;
	private String totalPage;
	private String sumRealFlag;

	public String getPageNum() {
		return pageNum;
	}

	public void setPageNum(String pageNum) {
		this.pageNum = pageNum;
	}

	public String getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}

	public String getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}

	public String getSumRealFlag() {
		return sumRealFlag;
	}

	public void setSumRealFlag(String sumRealFlag) {
		this.sumRealFlag = sumRealFlag;
	}
}
