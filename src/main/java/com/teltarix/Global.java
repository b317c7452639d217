/*
 * Holds app-wide static values: the download directory name and version numbers.
 */
package com.teltarix;

public class Global {
	/**
	 * 下载文件时路径
	 */
	public final static String downloadDir = "byb";
	/**
	 * 本地版本号
	 */
	public static int localVersion = 0;

	public static int serverVersion = 0;
}
