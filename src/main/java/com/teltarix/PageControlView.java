/*
 * Draws the indicator for a scrolling image strip. Each time ImageScrollView reports a new screen,
 * the whole view is rebuilt: the title of the current page sits above a right-aligned row of dots,
 * with the current dot highlighted. setCount and setListtitle must be called before the first
 * rebuild.
 */
package com.teltarix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class PageControlView extends LinearLayout implements ImageScrollView.ScrollToScreenCallback {
	private Context context;
	/**
	 * Number of pages; it sets how many dots are drawn and bounds the title lookup. It stays 0
	 * until setCount is called.
	 */
	private int count;
	private List<String> listtitle;

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public List<String> getListtitle() {
		return listtitle;
	}

	public void setListtitle(List<String> listtitle) {
		this.listtitle = listtitle;
	}

	/**
	 * Invoked by ImageScrollView on each scroll to a screen, so the indicator always reflects the
	 * last index reported.
	 */
	public void callback(int currentIndex) {
		generatePageControl(currentIndex);
	}

	public void generatePageControl(int currentIndex) {

		// Clears the previous build, because every call adds a fresh layout tree.
		removeAllViews();

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		// Only the entry at currentIndex adds a title, and listtitle must hold at least count
		// entries. An index outside 0..count-1 adds no title and leaves every dot unfocused.
		for (int i = 0; i < count; i++) {

			if (i == currentIndex) {
				TextView textView = new TextView(context);
				textView.setText(listtitle.get(i));
				textView.setTextSize(16);
				LayoutParams layoutParams = new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				layoutParams.leftMargin = 10;
				textView.setLayoutParams(layoutParams);
				linearLayout.addView(textView);
			}
		}

		LinearLayout linearLayoutico = new LinearLayout(context);
		linearLayoutico.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams layoutParams1 = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams1.bottomMargin = 10;
		layoutParams1.rightMargin = 10;
		linearLayoutico.setLayoutParams(layoutParams1);
		linearLayoutico.setGravity(Gravity.RIGHT);

		// One dot per page. For example, count 4 and index 1 draw the second dot focused and the
		// other three plain.
		for (int i = 0; i < count; i++) {

			ImageView imageView = new ImageView(context);
			if (currentIndex == i) {
				imageView.setImageResource(R.drawable.page_indicator_focused);

			} else {
				imageView.setImageResource(R.drawable.page_indicator);
			}
			imageView.setLayoutParams(new LayoutParams(1, 0));
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = 8;
			layoutParams.rightMargin = 8;
			imageView.setLayoutParams(layoutParams);
			linearLayoutico.addView(imageView);

		}

		linearLayout.addView(linearLayoutico);
		addView(linearLayout);

	}

	public void setCount(int count) {
		this.count = count;
	}

}
