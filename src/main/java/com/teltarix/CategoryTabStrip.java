/*
 * A horizontally scrolling strip that builds one clickable text tab for each page of a ViewPager.
 * Clicking a tab switches the pager, and the pager's page-change listener recolors the tabs and
 * scrolls the chosen one into view.
 */
package com.teltarix;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 分类标签栏：每页一个标签，点标签切换到该页
 */
public class CategoryTabStrip extends HorizontalScrollView {
	private LinearLayout tabsContainer;
	private ViewPager pager;

	public CategoryTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer);
	}

	/**
	 * The pager must already have an adapter. The tabs reflect its page count at this call and are
	 * rebuilt only by calling this method again, and the listener set here replaces any earlier
	 * one on the pager.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		tabsContainer.removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(24, 12, 24, 12);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CategoryTabStrip.this.pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab);
		}
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		selectTab(pager.getCurrentItem());
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			// The selected tab is orange (#ffb400) and the others are black. A position past the
			// last tab leaves every tab black, and because getChildAt then returns null, the
			// scroll is skipped.
			tab.setTextColor(i == position ? Color.parseColor("#ffb400") : Color.BLACK);
		}
		View selected = tabsContainer.getChildAt(position);
		if (selected != null) {
			smoothScrollTo(selected.getLeft(), 0);
		}
	}
}
