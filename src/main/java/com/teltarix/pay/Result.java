/*
 * Immutable holder for one result string, set by the constructor.
 */
package com.teltarix.pay;

// 支付结果：保存支付返回的原始结果文本
public class Result {
	private String result;

	public Result(String result) {
		this.result = result;
	}

	public String getResult() {
		return result;
	}
}
