/*
 * A plain holder with public fields and no logic of its own.
 */
package com.brivivel.myhome.models;

/**
 * 推送消息附带的数据（JPushInterface.EXTRA_EXTRA 中的 JSON），由 Gson 按字段名解析，
 * 所以字段名与 JSON 的键相同：Rid 为公告编号，Type 为 1 公告、2 消息、3 活动。
 */
public class NoticesInfo {
	public String Rid;
	public int Type;
}
