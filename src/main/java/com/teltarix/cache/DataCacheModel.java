/*
 * Getter and setter bean only; besides the type and raw value, it carries an int row id and a city
 * string.
 */
package com.teltarix.cache;

/**
 * FinalDb 缓存表：type 区分缓存内容（login、index_tongji、index_ad），value 保存服务器原始返回。
 */
public class DataCacheModel {
	private int id;
	private String type;
	private String city;
	private String value;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
