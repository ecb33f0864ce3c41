/*
 * Holds the signed-in user's profile, token and session end in accessor-backed fields, all of them
 * text except expireTime. With no serialVersionUID, the default one changes whenever the fields
 * change, so serialized copies from an older class shape no longer load.
 */
package com.brivivel.myhome.vo;

import java.io.Serializable;

/**
 * 当前登录用户（Constants.USERVO）。
 */
public class UserVO implements Serializable {
	// 用户编号
	private String user;
	/**
	 * The token is held as text and is replaced only through setToken.
	 */
	private String token;
	// 会话到期时间（毫秒）
	private long expireTime;
	private String name;
	/**
	 * role_id and house_id keep their underscores, so their accessors are getRole_id and
	 * getHouse_id.
	 */
	private String role_id;
	private String house_id;
	private String nickname;
	private String phone;
	private String email;
	private String password;
	// 头像地址
	private String logo;
	// 积分
	private String jifen;
	// 第二种积分
	private String jifen2;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * The value is in milliseconds and can be compared with System.currentTimeMillis(). A new
	 * instance holds 0, which already lies in the past, so such a comparison treats the session as
	 * ended until setExpireTime is called.
	 */
	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRole_id() {
		return role_id;
	}

	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}

	public String getHouse_id() {
		return house_id;
	}

	public void setHouse_id(String house_id) {
		this.house_id = house_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getJifen() {
		return jifen;
	}

	public void setJifen(String jifen) {
		this.jifen = jifen;
	}

	public String getJifen2() {
		return jifen2;
	}

	public void setJifen2(String jifen2) {
		this.jifen2 = jifen2;
	}
}
