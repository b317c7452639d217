/*
 * Adds a clickable text header and a text footer, the footer hidden until setPullLoadEnable(true);
 * clicks switch them to a busy text and call the listener's onRefresh or onLoadMore. Callers
 * restore the texts with stopRefresh and stopLoadMore. With no listener set, clicks change
 * nothing.
 */
package com.teltarix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 列表：头部显示刷新时间，点击头部刷新；底部“加载更多”，点击加载下一页。
 * 头部占第 0 行。
 */
public class XListView extends ListView {
	private TextView mHeader;
	private TextView mFooter;
	private IXListViewListener mListener;
	private String mTime = "";

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHeader = new TextView(context);
		mHeader.setText("刷新");
		mHeader.setPadding(10, 10, 10, 10);
		mHeader.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mHeader.setText("正在刷新...");
					mListener.onRefresh();
				}
			}
		});
		// Added with no data and not selectable, so the list's item clicks skip it while positions
		// given to item-click listeners still count it as row 0.
		addHeaderView(mHeader, null, false);
		mFooter = new TextView(context);
		mFooter.setText("加载更多");
		mFooter.setPadding(10, 10, 10, 10);
		mFooter.setVisibility(View.GONE);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mFooter.setText("正在加载...");
					mListener.onLoadMore();
				}
			}
		});
		addFooterView(mFooter, null, false);
	}

	public void setPullLoadEnable(boolean enable) {
		mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void stopRefresh() {
		mHeader.setText("刷新" + mTime);
	}

	public void stopLoadMore() {
		mFooter.setText("加载更多");
	}

	public void setRefreshTime(String time) {
		// mTime keeps the suffix so later stopRefresh calls can restore it; null or empty gives
		// plain 刷新.
		mTime = (time == null || time.equals("")) ? "" : "　最后更新：" + time;
		mHeader.setText("刷新" + mTime);
	}
}
