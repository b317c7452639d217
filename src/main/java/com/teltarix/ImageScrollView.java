/*
 * Holds only a callback interface that reports the screen index scrolled to.
 */
package com.teltarix;

/**
 * 图片滚动：翻到某一屏时通知页码指示器（PageControlView）。
 */
public class ImageScrollView {

	public interface ScrollToScreenCallback {
		public void callback(int currentIndex);
	}
}
