/*
 * Carries one code and name pair plus its level marker, all as text; equals and hashCode are not
 * overridden, so two entries with the same code are equal only when they are the same object.
 */
package com.brivivel.myhome.vo;

import java.io.Serializable;

/**
 * 编码条目：楼号、单元、户号、角色、类型等（Rid/id 对应 code，Name/name 对应 name）。type 由选择页设为 B、U 或 H。
 */
public class CodeVO implements Serializable {
	// 编码
	private String code;
	// 名称
	private String name;
	// 选择层级：B 楼号，U 单元，H 户号
	private String type;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
