/*
 * A plain EditText subclass with only the constructor used for inflation from XML.
 */
package com.teltarix;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 搜索输入框（SearchActivity 的 filter_edit）
 */
public class ClearEditText extends EditText {

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
