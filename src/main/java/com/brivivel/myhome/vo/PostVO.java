/*
 * Wraps one image address in an object; the address is null until setImageUrl is called.
 */
package com.brivivel.myhome.vo;

import java.io.Serializable;

/**
 * 图片网格中的一张图片。
 */
public class PostVO implements Serializable {
	private String imageUrl;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
