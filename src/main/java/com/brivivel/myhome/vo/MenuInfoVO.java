/*
 * Serializable holder for one menu entry: a code, a description and an image resource id, all set
 * through the constructor and changeable through setters.
 */
package com.brivivel.myhome.vo;

import java.io.Serializable;

/**
 * 菜单条目类
 */
public class MenuInfoVO implements Serializable {
	// 菜单编码
	private String menuCode;

	public String getMenuCode() {
		return menuCode;
	}

	public void setMenuCode(String menuCode) {
		this.menuCode = menuCode;
	}
	// 菜单描述
	private String menuDesc;
	// 图标
	private int imageRes;

	public int getImageRes() {
		return imageRes;
	}

	public void setImageRes(int imageRes) {
		this.imageRes = imageRes;
	}

	/**
	 * The only constructor, so every entry starts with all three values given.
	 */
	public MenuInfoVO(String menuCode, String menuDesc, int imageRes) {
		super();
		this.menuCode = menuCode;
		this.menuDesc = menuDesc;
		this.imageRes = imageRes;
	}

	public String getMenuDesc() {
		return menuDesc;
	}

	public void setMenuDesc(String menuDesc) {
		this.menuDesc = menuDesc;
	}
}
