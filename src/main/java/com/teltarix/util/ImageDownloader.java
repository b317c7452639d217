/*
 * Wraps one FinalBitmap made from the context; download only hands the URL and target view to its
 * display call.
 */
package com.teltarix.util;

import android.content.Context;
import android.widget.ImageView;

import net.tsz.afinal.FinalBitmap;

/**
 * 异步下载网络图片并显示到 ImageView（交给 FinalBitmap 下载和缓存）。
 */
public class ImageDownloader {
	private FinalBitmap fb;

	public ImageDownloader(Context context) {
		fb = FinalBitmap.create(context);
	}

	public void download(String url, ImageView imageView) {
		fb.display(imageView, url);
	}
}
