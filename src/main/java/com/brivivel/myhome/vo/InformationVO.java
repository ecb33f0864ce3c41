/*
 * Holds one directory entry as five text fields with plain accessors; value holds the number or
 * text that belongs to name, and group and type are kept as received without checks.
 */
package com.brivivel.myhome.vo;

import java.io.Serializable;

/**
 * 黄页条目（电话等）。
 */
public class InformationVO implements Serializable {
	private String id;
	private String group;
	private String type;
	private String name;
	// 号码或内容
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
