/*
 * Adds no behaviour to ImageView: each of the three constructors only forwards to the matching
 * super constructor, so it draws as a plain ImageView.
 */
package com.teltarix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 头像图片控件（按普通 ImageView 显示）。
 */
public class CircleImageView extends ImageView {

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
