/*
 * Holds one cart line as a plain bean: a String id, the goods id and code, title, description and
 * litpic text, a unit price as a double, a quantity num and an orderId. No field is derived from
 * another and no setter checks its value, so a line total has to be worked out by callers from
 * price and num.
 */
package com.teltarix.model;

/**
 * 购物车（本地 FinalDb 表）
 */
public class ShopCart {
	private String id;
	private int num;
	private String goodId;
	private double price;
	private String title;
	private String code;
	private String orderId;
	private String litpic;
	private String description;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getGoodId() {
		return goodId;
	}

	public void setGoodId(String goodId) {
		this.goodId = goodId;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getLitpic() {
		return litpic;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
